package t3.f.analysis;

import app.utils.document.FieldType;
import t3.schema.analysis.stats.ArrayDistribution;
import t3.schema.analysis.stats.ChartNode;
import t3.schema.analysis.stats.ColumnNode;
import t3.schema.analysis.stats.EnumStats;
import t3.schema.analysis.stats.NodeKind;
import t3.schema.analysis.stats.NumericNode;
import t3.schema.analysis.stats.ReportText;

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
                final ArrayNode array = new ArrayNode(parent);
                array.addChild(new ArrayDistribution());
                return array;
            case NUMBER:
                final NumericFieldNode numeric = new NumericFieldNode(parent);
                if (!parent.isArrayElementsSummary()) {
                    numeric.addChild(new NumericNode());
                }
                return numeric;
            default:
                return createField(parent, type);
        }
    }

    /** A plain type node, with no nodes below it, and the statistics of the values of its type. */
    static TypedFieldNode createField(final DocumentField parent, final FieldType type) {
        final TypedFieldNode node = new TypedFieldNode(parent, type);
        // the summary of array elements counts their types only: no values reach its nodes
        if (parent.isArrayElementsSummary()) {
            return node;
        }
        switch (type) {
            case STRING:
                node.addChild(new ReportText());
                node.addChild(new EnumStats());
                break;
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                node.addChild(new NumericNode());
                break;
            case BOOLEAN:
                node.addChild(new ColumnNode());
                break;
            case DATE:
                node.addChild(new NodeKind());
                break;
            case BINARY:
                node.addChild(new ChartNode());
                break;
            default:
                break;
        }
        return node;
    }
}
