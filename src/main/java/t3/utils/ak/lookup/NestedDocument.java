package t3.utils.ak.lookup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import t3.utils.stream.CommandBuilder;
import app.utils.document.RootNode;

class NestedDocument implements ResultNode {
    /**
     * Fixes the output order; a child whose key is not listed here is left out of the document but
     * still counts in hasRecoverableError and hasFatalError.
     */
    private final List keyOrder;
    private final Map<String, ResultNode> children = new LinkedHashMap<>();

    public NestedDocument(List keyOrder) {
        this.keyOrder = keyOrder;
    }

    public RootNode toDocumentValue() {
        return CommandBuilder.fromDocument(toDocument());
    }

    void addChild(String key, ResultNode child) {
        // A second child for the same key fails rather than replacing the first.
        if (children.containsKey(key)) {
            throw new IllegalArgumentException("More than one object has a field with key \"" + key + "\"");
        } else {
            children.put(key, child);
        }
    }

    public Document toDocument() {
        Map orderedChildren = this.orderedChildren();
        Document result = new Document();
        for(String key : (Set<String>) orderedChildren.keySet()) {
            result.put(key, ((ResultNode)orderedChildren.get(key)).toRaw());
        }
        return result;
    }

    // Children in the order given by keyOrder; keys without a child are skipped
    private Map orderedChildren() {
        Map result = new LinkedHashMap();
        // For example, keyOrder [b, a] with children added as a and then b produces {b, a}.
        for(String key : (List<String>) keyOrder) {
            if (children.containsKey(key)) {
                result.put(key, children.get(key));
            }
        }
        return result;
    }

    @Override
    public boolean hasRecoverableError() {
        return children.values().stream().anyMatch(ResultNode::hasRecoverableError);
    }

    @Override
    public boolean hasFatalError() {
        return children.values().stream().anyMatch(ResultNode::hasFatalError);
    }

    @Override
    public Object toRaw() {
        return toDocument();
    }
}
