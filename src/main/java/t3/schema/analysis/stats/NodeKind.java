/*
 * Tracks the Date values of a field. The earliest and latest come from every date seen, while a
 * sample capped at NumericNode.SAMPLE_SIZE supplies the quartiles on demand. The first and fifth
 * getters therefore cover all dates, but the middle three reflect only the sampled ones. Dates are
 * saved as epoch milliseconds.
 */
package t3.schema.analysis.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The dates of a Date type node: the earliest and latest, and the five-number summary (earliest,
 * lower quartile, median, upper quartile, latest) of the first NumericNode.SAMPLE_SIZE dates.
 */
public class NodeKind extends ReportSection {
    private final List<Date> sample = new ArrayList<>();
    private Date earliest;
    private Date latest;

    public NodeKind() {
        super("Date Distribution");
    }

    @Override
    public void addValue(Object value) {
        // Non-Date values, null included, change nothing.
        if (!(value instanceof Date)) {
            return;
        }
        Date d = (Date) value;
        // With no date seen yet, the first date sets both ends.
        if (earliest == null || d.before(earliest)) {
            earliest = d;
        }
        if (latest == null || d.after(latest)) {
            latest = d;
        }
        if (sample.size() < NumericNode.SAMPLE_SIZE) {
            sample.add(d);
        }
    }

    @Override
    protected void writeValues(Map<String, Object> dto) {
        List<Long> times = new ArrayList<>();
        sample.forEach(d -> times.add(d.getTime()));
        // An end that was never set is saved as null, and readValues restores it as null.
        dto.put("earliest", earliest == null ? null : earliest.getTime());
        dto.put("latest", latest == null ? null : latest.getTime());
        dto.put("sample", times);
    }

    @Override
    protected void readValues(Map<String, Object> dto) {
        earliest = dto.get("earliest") == null ? null : new Date(((Number) dto.get("earliest")).longValue());
        latest = dto.get("latest") == null ? null : new Date(((Number) dto.get("latest")).longValue());
        ((List<?>) dto.get("sample")).forEach(t -> sample.add(new Date(((Number) t).longValue())));
    }

    public Optional<Date> getEarliest() {
        return Optional.ofNullable(earliest);
    }

    public Optional<Date> getLatest() {
        return Optional.ofNullable(latest);
    }

    /** The sampled date at the quantile q (0..1); null when none was seen. */
    private Date quantile(double q) {
        if (sample.isEmpty()) {
            return null;
        }
        // The sample is sorted as a copy, so it stays in arrival order.
        List<Date> sorted = new ArrayList<>(sample);
        Collections.sort(sorted);
        // This is a nearest-rank pick. With 5 dates and q = 0.25, 0.25 × 4 = 1 gives index 1. With
        // 4 dates, 0.25 × 3 = 0.75 rounds to index 1 and 0.5 × 3 = 1.5 rounds to index 2.
        return sorted.get((int) Math.round(q * (sorted.size() - 1)));
    }

    public Date getFirstValue() {
        return earliest;
    }

    public Date getSecondValue() {
        return quantile(0.25);
    }

    public Date getThirdValue() {
        return quantile(0.5);
    }

    public Date getFourthValue() {
        return quantile(0.75);
    }

    public Date getFifthValue() {
        return latest;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
