package t3.schema.analysis.stats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How often each distinct value of a type node occurs. Only the first MAX_VALUES distinct values
 * are counted one by one; getCount still counts every value.
 */
public class EnumStats extends ReportSection {
    private static final int MAX_VALUES = 20;
    private final Map<String, Long> frequencies = new LinkedHashMap<>();
    private long count;

    public EnumStats() {
        super("Most Frequent Values");
    }

    @Override
    public void addValue(Object value) {
        count++;
        String key = String.valueOf(value);
        if (frequencies.containsKey(key) || frequencies.size() < MAX_VALUES) {
            frequencies.merge(key, 1L, Long::sum);
        }
    }

    @Override
    protected void writeValues(Map<String, Object> dto) {
        dto.put("count", count);
        dto.put("frequencies", new LinkedHashMap<>(frequencies));
    }

    @Override
    protected void readValues(Map<String, Object> dto) {
        count = ((Number) dto.get("count")).longValue();
        ((Map<?, ?>) dto.get("frequencies")).forEach((k, v) -> frequencies.put(k.toString(), ((Number) v).longValue()));
    }

    /** The distinct values, most frequent first. */
    public List<Map.Entry<String, Long>> getFrequencies() {
        List<Map.Entry<String, Long>> result = new ArrayList<>(frequencies.entrySet());
        result.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return result;
    }

    public long getCount() {
        return count;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
