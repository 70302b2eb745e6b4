package t3.eldanex.gui.reschema.model;

import java.util.List;
import java.util.Map;

import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.changes.ChangeDescription;

/**
 * A target collection made from a field of the source: each value of that field (each element,
 * for an array field) becomes a document of the collection.
 */
public class CollectionRootNode extends FieldGroup {
    private String sourceField;
    private boolean sourceArray;

    public CollectionRootNode(CollectionRef collectionRef) {
        super(collectionRef);
    }

    /** The source path of the field the documents are made from. */
    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    /** Whether the source field holds arrays, whose elements become the documents. */
    public boolean isSourceArray() {
        return sourceArray;
    }

    public void setSourceArray(boolean sourceArray) {
        this.sourceArray = sourceArray;
    }

    /** The unwinding of the source field comes first, then the changes of the fields. */
    @Override
    public List<ChangeDescription> getChangeDescriptions() {
        List<ChangeDescription> changes = super.getChangeDescriptions();
        changes.add(0, new ChangeDescription(collectionRef, "", "Unwind " + sourceField + " into documents"));
        return changes;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("kind", "root");
        map.put("sourceField", sourceField);
        map.put("sourceArray", sourceArray);
        return map;
    }

    public static CollectionRootNode fromMap(Map map) {
        CollectionRootNode root = new CollectionRootNode(CollectionRef.fromMap((Map) map.get("collection")));
        root.sourceField = (String) map.get("sourceField");
        root.sourceArray = (Boolean) map.get("sourceArray");
        root.childrenFromMap(map);
        return root;
    }
}
