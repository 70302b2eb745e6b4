package t3.schema.analysis.stats;

/**
 * Counts of the true and false values of a Bool type node.
 */
public class ColumnNode extends ReportSection {
    private long trueCount;
    private long falseCount;

    public ColumnNode() {
        super("Value Distribution");
    }

    @Override
    public void addValue(Object value) {
        if (Boolean.TRUE.equals(value)) {
            trueCount++;
        } else if (Boolean.FALSE.equals(value)) {
            falseCount++;
        }
    }

    public long getTrueCount() {
        return trueCount;
    }

    public long getFalseCount() {
        return falseCount;
    }

    public double getTotal() {
        return trueCount + falseCount;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
