package t3.schema.analysis.stats;

/**
 * The length statistics of the String values of a type node, and how many of them hold only
 * white-space.
 */
public class ReportText extends NumericNode {
    private long whitespaceOnlyCount;

    public ReportText() {
        super("Length Distribution", "Length");
    }

    @Override
    protected double measure(Object value) {
        return value == null ? 0.0 : value.toString().length();
    }

    @Override
    public void addValue(Object value) {
        super.addValue(value);
        if (value != null && !value.toString().isEmpty() && value.toString().trim().isEmpty()) {
            whitespaceOnlyCount++;
        }
    }

    public long getWhitespaceOnlyCount() {
        return whitespaceOnlyCount;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitText(this);
    }
}
