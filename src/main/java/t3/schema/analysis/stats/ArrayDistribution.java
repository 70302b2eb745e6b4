package t3.schema.analysis.stats;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * How many arrays of an Array type node have each number of elements.
 */
public class ArrayDistribution extends ReportSection {
    private final TreeMap<Integer, Long> sizes = new TreeMap<>();
    private long total;

    public ArrayDistribution() {
        super("Array Size Distribution");
    }

    @Override
    public void addValue(Object value) {
        if (value instanceof List) {
            sizes.merge(((List<?>) value).size(), 1L, Long::sum);
            total++;
        }
    }

    @Override
    protected void writeValues(Map<String, Object> dto) {
        dto.put("total", total);
        dto.put("sizes", new TreeMap<>(sizes));
    }

    @Override
    protected void readValues(Map<String, Object> dto) {
        total = ((Number) dto.get("total")).longValue();
        ((Map<?, ?>) dto.get("sizes")).forEach((k, v) -> sizes.put(Integer.valueOf(k.toString()), ((Number) v).longValue()));
    }

    /** One entry per array size, smallest first: the size as label and the number of arrays. */
    public List<Map.Entry<String, Double>> getEntries() {
        List<Map.Entry<String, Double>> result = new ArrayList<>();
        sizes.forEach((size, n) -> result.add(new AbstractMap.SimpleEntry<>(String.valueOf(size), (double) n)));
        return result;
    }

    public double getTotal() {
        return total;
    }

    /** Chart label: the size, then the share of arrays of that size. */
    public String getFormat() {
        return "Arrays with %s elements occur with %s probability.";
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
