package t3.utils.datamodel;

import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * A document: its field names, in order, each with the node that gives its value.
 */
public class UnionNode implements Node2 {

    private final List<Pair<String, Node2>> fields;

    public UnionNode(List<Pair<String, Node2>> fields) {
        this.fields = fields;
    }

    public List<Pair<String, Node2>> getFields() {
        return fields;
    }
}
