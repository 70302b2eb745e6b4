package t3.schema.analysis;

/**
 * One bar of a value histogram: the values from leftValue to rightValue, and their share.
 */
public class HistogramBar {
    public final Object leftValue;
    public final Object rightValue;
    private final double value;

    public HistogramBar(Object leftValue, Object rightValue, double value) {
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.value = value;
    }

    /** The bar's category text, the range it covers. */
    public Object getLabel() {
        return leftValue + " - " + rightValue;
    }

    public double getValue() {
        return value;
    }
}
