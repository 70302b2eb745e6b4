/*
 * Counts the true and false values of a boolean field, saves both counts in the ReportSection map
 * form, and hands itself to the visitor's ColumnNode method.
 */
package t3.schema.analysis.stats;

import java.util.Map;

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
        // Boolean.equals leaves null and non-boolean values in neither tally, so getTotal can be
        // less than the number of values added.
        if (Boolean.TRUE.equals(value)) {
            trueCount++;
        } else if (Boolean.FALSE.equals(value)) {
            falseCount++;
        }
    }

    @Override
    protected void writeValues(Map<String, Object> dto) {
        dto.put("trueCount", trueCount);
        dto.put("falseCount", falseCount);
    }

    @Override
    protected void readValues(Map<String, Object> dto) {
        trueCount = ((Number) dto.get("trueCount")).longValue();
        falseCount = ((Number) dto.get("falseCount")).longValue();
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
