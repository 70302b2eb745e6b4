package t3.schema.analysis.stats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A statistic that has a section of its own in the field reports, under its title.
 */
public abstract class ReportSection extends FieldStatistic {
    private final String title;

    protected ReportSection(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The saved form: a map of the statistic's values, under the name of its kind. */
    @Override
    public Object toDto() {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("statistic", getClass().getSimpleName());
        writeValues(dto);
        return dto;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean readDto(Object dto) {
        if (!(dto instanceof Map) || !getClass().getSimpleName().equals(((Map<String, Object>) dto).get("statistic"))) {
            return false;
        }
        readValues((Map<String, Object>) dto);
        return true;
    }

    /** Puts the values of the statistic into its saved form. */
    protected abstract void writeValues(Map<String, Object> dto);

    /** Takes the values of the statistic back from its saved form (numbers may come back as any Number). */
    protected abstract void readValues(Map<String, Object> dto);

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.begin(this);
    }
}
