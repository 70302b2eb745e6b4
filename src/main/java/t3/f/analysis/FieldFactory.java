package t3.f.analysis;

import app.utils.document.FieldType;

/**
 * Makes the type node of a field for a value type: object, array and numeric values get their
 * own kinds of node.
 */
final class FieldFactory {

    private FieldFactory() {
    }

    static TypedFieldNode createNode(final DocumentField parent, final FieldType type) {
        switch (type) {
            case OBJECT:
                return new ObjectNode(parent);
            case ARRAY:
                return new ArrayNode(parent);
            case NUMBER:
                return new NumericFieldNode(parent);
            default:
                return createField(parent, type);
        }
    }

    /** A plain type node, with no nodes below it. */
    static TypedFieldNode createField(final DocumentField parent, final FieldType type) {
        return new TypedFieldNode(parent, type);
    }
}
