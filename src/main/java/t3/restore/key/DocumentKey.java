package t3.restore.key;

import java.util.Objects;

import org.bson.Document;

import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.format.DocumentFormatter;
import t3.utils.json.JsonParseException2;

/**
 * Represents an immutable document identity based on its {@code _id} value.
 * <p>
 * Equality and hash code are based on the textual representation of the unique id value.
 */
public class DocumentKey {
    private final Object id;

    private DocumentKey(Object id) {
        this.id = id;
    }

    /**
     * Stores the id as given; any type is accepted, including null.
     */
    public static DocumentKey of(Object id) {
        return new DocumentKey(id);
    }

    public Object getId() {
        return id;
    }

    /**
     * Ids are compared by their toString text, so Integer 5 and Long 5 make equal keys. A null id
     * throws NullPointerException here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return toString().equals(o.toString());
        DocumentKey that = (DocumentKey) o;
        return Objects.equals(id.toString(), that.id.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, keeping the two consistent.
        return Objects.hash(id.toString());
    }

    public static DocumentKey fromBsonField(RootNode treeNode) {
        return new DocumentKey(treeNode.getKeyedChild().getValue());
    }

    public static DocumentKey fromDocument(Document document) {
        // A document without _id yields a key whose id is null.
        return new DocumentKey(document.get("_id"));
    }

    /**
     * Parses JSON data and creates key instance
     *
     * @param jsonStr - document as json string
     * @return - the {@link DocumentKey} instance
     */
    public static DocumentKey parse(String jsonStr) {
        DocNode tree;
        try {
            tree = DocumentFormatter.parse(jsonStr, true);
            return new DocumentKey(tree.getValue());
        } catch (JsonParseException2 e) {
            // The checked parse failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public String toText() {
        return new DocumentFormatter().format(id);
    }
}
