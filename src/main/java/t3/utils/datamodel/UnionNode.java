package t3.utils.datamodel;

import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * A document: its field names, in order, each with the node that gives its value.
 */
public class UnionNode implements ModelNode {

    private final List<Pair<String, ModelNode>> fields;

    public UnionNode(List<Pair<String, ModelNode>> fields) {
        this.fields = fields;
    }

    public List<Pair<String, ModelNode>> getFields() {
        return fields;
    }

    public boolean containsField(String name) {
        return fields.stream().anyMatch(f -> f.getKey().equals(name));
    }

    /**
     * The node that gives the named field's value; null when there is no such field.
     */
    public ModelNode getValue(String name) {
        return fields.stream().filter(f -> f.getKey().equals(name)).map(Pair::getValue).findFirst().orElse(null);
    }

    /**
     * Replaces the named field, in its place, by one with the new name and value.
     */
    public void renameField(String oldName, String newName, ModelNode value) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getKey().equals(oldName)) {
                fields.set(i, new Pair<>(newName, value));
                return;
            }
        }
    }
}
