package t3.schema.analysis.stats;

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

    /** The saved form is not kept: a read statistic starts empty again. */
    @Override
    public Object toDto() {
        return null;
    }

    @Override
    public boolean readDto(Object dto) {
        return false;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.begin(this);
    }
}
