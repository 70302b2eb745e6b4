/*
 * Measures strings by their length through the NumericNode logic and adds a count of non-empty
 * values made only of whitespace, saved alongside the numeric values. Visitors receive it through
 * visitText.
 */
package t3.schema.analysis.stats;

import java.util.Map;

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
        // Null measures 0 and so counts as a zero; any other value is measured by the length of
        // its toString.
        return value == null ? 0.0 : value.toString().length();
    }

    @Override
    public void addValue(Object value) {
        super.addValue(value);
        // An empty string counts only as a zero length, not here. A string of three spaces trims
        // to empty and is counted.
        if (value != null && !value.toString().isEmpty() && value.toString().trim().isEmpty()) {
            whitespaceOnlyCount++;
        }
    }

    @Override
    protected void writeValues(Map<String, Object> dto) {
        super.writeValues(dto);
        dto.put("whitespaceOnlyCount", whitespaceOnlyCount);
    }

    @Override
    protected void readValues(Map<String, Object> dto) {
        super.readValues(dto);
        whitespaceOnlyCount = ((Number) dto.get("whitespaceOnlyCount")).longValue();
    }

    public long getWhitespaceOnlyCount() {
        return whitespaceOnlyCount;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitText(this);
    }
}
