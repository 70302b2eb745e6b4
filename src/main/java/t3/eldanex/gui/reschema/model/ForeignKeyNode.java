package t3.eldanex.gui.reschema.model;

import java.util.HashMap;
import java.util.Map;

import t3.eldanex.gui.reschema.CollectionRef;

/**
 * A generated key field that links two target collections; both collections hold a key of the
 * same name, with the same generated value.
 */
public class ForeignKeyNode extends FieldNode {
    private final CollectionRef reference;
    private final boolean outgoing;

    public ForeignKeyNode(String name, CollectionRef reference) {
        this(name, reference, true);
    }

    /**
     * @param reference the collection the key links to
     * @param outgoing  true for the key in the collection that refers to the other one, false for
     *                  the key that refers back to it
     */
    public ForeignKeyNode(String name, CollectionRef reference, boolean outgoing) {
        super(name, null);
        this.reference = reference;
        this.outgoing = outgoing;
    }

    public CollectionRef getReference() {
        return reference;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    @Override
    public Map toMap() {
        Map map = fieldToMap(new HashMap());
        map.put("kind", "foreignKey");
        map.put("reference", reference.toMap());
        map.put("outgoing", outgoing);
        return map;
    }

    public static ForeignKeyNode fromMap(Map map) {
        ForeignKeyNode node = new ForeignKeyNode((String) map.get("name"),
                CollectionRef.fromMap((Map) map.get("reference")), (Boolean) map.get("outgoing"));
        node.fieldFromMap(map);
        return node;
    }
}
