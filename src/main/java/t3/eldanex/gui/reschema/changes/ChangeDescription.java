package t3.eldanex.gui.reschema.changes;

import java.util.HashMap;
import java.util.Map;

import t3.eldanex.gui.reschema.CollectionRef;

/**
 * One change that a Reschema makes to get a target collection from its source, in words: the
 * target collection, the target field it concerns and what happens to it.
 */
public class ChangeDescription {
    private final CollectionRef ref;
    private final String path;
    private final String description;

    public ChangeDescription(CollectionRef ref, String path, String description) {
        this.ref = ref;
        this.path = path;
        this.description = description;
    }

    public CollectionRef getRef() {
        return ref;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("collection", ref.toMap());
        map.put("path", path);
        map.put("description", description);
        return map;
    }

    public static ChangeDescription fromMap(Map map) {
        return new ChangeDescription(CollectionRef.fromMap((Map) map.get("collection")), (String) map.get("path"),
                (String) map.get("description"));
    }

    @Override
    public String toString() {
        return description;
    }
}
