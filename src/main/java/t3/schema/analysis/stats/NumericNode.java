package t3.schema.analysis.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import t3.schema.analysis.HistogramBar;

/**
 * Minimum, maximum, average and zero count of a measure of the values of a type node (the value
 * itself for numbers), and a histogram of the first SAMPLE_SIZE measures.
 */
public class NumericNode extends ReportSection {
    /** Values kept for the histogram. */
    static final int SAMPLE_SIZE = 5000;
    private static final int BUCKETS = 10;

    private final String measureName;
    private final List<Double> sample = new ArrayList<>();
    private double minimum = Double.NaN;
    private double maximum = Double.NaN;
    private double sum;
    private long count;
    private long zeroCount;

    public NumericNode() {
        this("Value Distribution", "Value");
    }

    protected NumericNode(String title, String measureName) {
        super(title);
        this.measureName = measureName;
    }

    /** The measured number of a value; values that are no number measure 0. */
    protected double measure(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    @Override
    public void addValue(Object value) {
        double m = measure(value);
        minimum = count == 0 ? m : Math.min(minimum, m);
        maximum = count == 0 ? m : Math.max(maximum, m);
        sum += m;
        count++;
        if (m == 0.0) {
            zeroCount++;
        }
        if (sample.size() < SAMPLE_SIZE) {
            sample.add(m);
        }
    }

    @Override
    protected void writeValues(Map<String, Object> dto) {
        // NaN (no value seen) is left out: it has no JSON number form
        if (count > 0) {
            dto.put("minimum", minimum);
            dto.put("maximum", maximum);
        }
        dto.put("sum", sum);
        dto.put("count", count);
        dto.put("zeroCount", zeroCount);
        dto.put("sample", new ArrayList<>(sample));
    }

    @Override
    protected void readValues(Map<String, Object> dto) {
        count = ((Number) dto.get("count")).longValue();
        if (count > 0) {
            minimum = ((Number) dto.get("minimum")).doubleValue();
            maximum = ((Number) dto.get("maximum")).doubleValue();
        }
        sum = ((Number) dto.get("sum")).doubleValue();
        zeroCount = ((Number) dto.get("zeroCount")).longValue();
        ((List<?>) dto.get("sample")).forEach(v -> sample.add(((Number) v).doubleValue()));
    }

    public String getMeasureName() {
        return measureName;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public double getAverage() {
        return count == 0 ? Double.NaN : sum / count;
    }

    public long getZeroCount() {
        return zeroCount;
    }

    /**
     * The histogram: the range from minimum to maximum cut into equal buckets, each with the share
     * of the sampled values in it. Empty when no value was seen.
     */
    public Optional<List<HistogramBar>> findEntries() {
        if (sample.isEmpty()) {
            return Optional.empty();
        }
        double width = (maximum - minimum) / BUCKETS;
        int buckets = width == 0.0 ? 1 : BUCKETS;
        long[] counts = new long[buckets];
        for (double v : sample) {
            int ix = buckets == 1 ? 0 : (int) Math.min(buckets - 1, Math.floor((v - minimum) / width));
            counts[ix]++;
        }
        List<HistogramBar> result = new ArrayList<>();
        for (int ix = 0; ix < buckets; ix++) {
            double left = minimum + ix * width;
            double right = buckets == 1 ? maximum : left + width;
            result.add(new HistogramBar(left, right, (double) counts[ix] / sample.size()));
        }
        return Optional.of(result);
    }

    /** Chart tooltip: the share, then the left and right bounds. */
    public String getFormat() {
        return "%s of the values lie between %s and %s.";
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
