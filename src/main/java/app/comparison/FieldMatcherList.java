package app.comparison;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fields of a comparison setting (match, compare or ignore fields), in the order they were
 * added.
 */
public class FieldMatcherList implements Iterable<FieldMatcher> {

    private final List<FieldMatcher> fields = new ArrayList<>();

    public FieldMatcherList() {
    }

    /**
     * A list of copies of the other list's fields.
     */
    public FieldMatcherList(FieldMatcherList other) {
        for (FieldMatcher field : other) {
            fields.add(new FieldMatcher(field));
        }
    }

    public void addField(FieldMatcher field) {
        fields.add(field);
    }

    public void removeField(Object field) {
        fields.remove(field);
    }

    public void removeFieldAt(int index) {
        fields.remove(index);
    }

    public FieldMatcher getField(int index) {
        return fields.get(index);
    }

    public int size() {
        return fields.size();
    }

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    public void clear() {
        fields.clear();
    }

    /**
     * True when a field of the list has the path as its name, or, matched by any occurrence, ends
     * the path (the field "at" is at "at" and at "meta.at").
     */
    public boolean containsPath(String path) {
        for (FieldMatcher field : fields) {
            if (field.fieldName.equals(path) || field.jS == MatchType.ANY_OCCURRENCE && path.endsWith("." + field.fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fields as maps, as the comparison settings are saved.
     */
    public List<Map> toList() {
        List<Map> list = new ArrayList<>();
        for (FieldMatcher field : fields) {
            list.add(field.toMap());
        }
        return list;
    }

    /**
     * The list of the saved fields; an entry of an unknown format is left out, and no list gives
     * an empty one.
     */
    public static FieldMatcherList fromList(List list) {
        FieldMatcherList fields = new FieldMatcherList();
        if (list != null) {
            for (Object map : list) {
                FieldMatcher field = FieldMatcher.fromMap((Map) map);
                if (field != null) {
                    fields.addField(field);
                }
            }
        }
        return fields;
    }

    @Override
    public Iterator<FieldMatcher> iterator() {
        return fields.iterator();
    }
}
