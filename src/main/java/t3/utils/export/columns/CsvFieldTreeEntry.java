package t3.utils.export.columns;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.reschema.CheckState;

/**
 * A field of the CSV export's field tree: a name, whether it is exported (its check state) and
 * whether the user added it by hand. New entries start checked, so every field is exported until
 * the user unticks it. Stored with type "CSVFieldTreeEntry".
 */
public class CsvFieldTreeEntry extends FieldTreeEntry {

    private static final String TYPE = "CSVFieldTreeEntry";

    private String fieldName;

    public CsvFieldTreeEntry(String fieldName) {
        this(fieldName, false);
    }

    public CsvFieldTreeEntry(String fieldName, boolean customField) {
        super(CheckState.CHECKED, customField);
        this.fieldName = fieldName;
    }

    @Override
    public FieldTreeEntry createEntry() {
        return new CsvFieldTreeEntry("");
    }

    @Override
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    /**
     * An entry only takes a change meant for itself.
     */
    @Override
    public boolean accepts(FieldTreeEntry entry) {
        return entry == this;
    }

    /**
     * Orders the children of this entry and of every entry below it.
     */
    public void sortRecursively(Comparator<FieldTreeEntry> comparator) {
        List<FieldTreeEntry> children = getChildren();
        children.sort(comparator);
        for (FieldTreeEntry child : children) {
            if (child instanceof CsvFieldTreeEntry)
                ((CsvFieldTreeEntry) child).sortRecursively(comparator);
        }
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", TYPE);
        map.put("fieldName", fieldName);
        map.put("checkState", getCheckState().name());
        map.put("customField", isCustomField());
        List children = new ArrayList();
        for (FieldTreeEntry child : (List<FieldTreeEntry>) getChildren())
            children.add(child.toMap());
        map.put("children", children);
        return map;
    }

    /**
     * Children that cannot be read are left out.
     */
    public static CsvFieldTreeEntry fromCsvMap(Map map) {
        CsvFieldTreeEntry entry = new CsvFieldTreeEntry((String) map.get("fieldName"), Boolean.TRUE.equals(map.get("customField")));
        if (map.get("checkState") != null)
            entry.setCheckState(CheckState.valueOf((String) map.get("checkState")));
        List children = (List) map.get("children");
        if (children != null) {
            for (Object child : children) {
                FieldTreeEntry childEntry = FieldTreeEntry.fromMap((Map) child);
                if (childEntry != null)
                    entry.addChild(childEntry);
            }
        }
        return entry;
    }
}
