package t3.eldanex.gui.reschema.model;

import java.util.HashMap;
import java.util.Map;

import t3.eldanex.gui.reschema.CollectionRef;

/**
 * The root of a target collection's field tree.
 */
public class FieldGroup extends DataNode {
    protected final CollectionRef collectionRef;

    public FieldGroup(CollectionRef collectionRef) {
        super(collectionRef.getCollection());
        this.collectionRef = collectionRef;
    }

    @Override
    public CollectionRef getCollectionRef() {
        return collectionRef;
    }

    @Override
    public FieldGroup getGroup() {
        return this;
    }

    @Override
    public String getLabel() {
        return collectionRef.getDisplayPath();
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("kind", "group");
        map.put("collection", collectionRef.toMap());
        map.put("children", childrenToMap());
        return map;
    }

    public static FieldGroup fromMap(Map map) {
        if ("root".equals(map.get("kind"))) {
            return CollectionRootNode.fromMap(map);
        }
        FieldGroup group = new FieldGroup(CollectionRef.fromMap((Map) map.get("collection")));
        group.childrenFromMap(map);
        return group;
    }
}
