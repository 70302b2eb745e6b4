/*
 * Tallies BSON Binary values by their sub-type, saves and restores the tally through the
 * ReportSection map form, and hands itself to the visitor's ChartNode method.
 */
package t3.schema.analysis.stats;

import java.util.Map;
import java.util.TreeMap;

import org.bson.types.Binary;

/**
 * Counts of the binary sub-types of a Binary type node, by sub-type number.
 */
public class ChartNode extends ReportSection {
    /**
     * The TreeMap keeps sub-types in ascending order, so both the saved form and getSubTypeCounts
     * list them from the lowest number up.
     */
    private final Map<Integer, Long> subTypeCounts = new TreeMap<>();

    public ChartNode() {
        super("Binary Sub-Types");
    }

    @Override
    public void addValue(Object value) {
        if (value instanceof Binary) {
            // Values that are not Binary are ignored. For example, two values of sub-type 4 leave
            // the map as {4=2}.
            subTypeCounts.merge((int) ((Binary) value).getType(), 1L, Long::sum);
        }
    }

    @Override
    protected void writeValues(Map<String, Object> dto) {
        dto.put("subTypeCounts", new TreeMap<>(subTypeCounts));
    }

    /**
     * Saved keys may come back as strings, so each one is parsed back into an Integer.
     */
    @Override
    protected void readValues(Map<String, Object> dto) {
        ((Map<?, ?>) dto.get("subTypeCounts")).forEach((k, v) ->
                subTypeCounts.put(Integer.valueOf(k.toString()), ((Number) v).longValue()));
    }

    public Map<Integer, Long> getSubTypeCounts() {
        return subTypeCounts;
    }

    /** Chart label: the sub-type, then its share. */
    public String getFormat() {
        return "The sub-type '%s' occurs with %s probability.";
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
