package t3.schema.analysis.stats;

/**
 * A statistic that a type node keeps about the values it sees.
 */
public abstract class FieldStatistic {

    /** Takes one value of the node into the statistic. */
    public abstract void addValue(Object value);

    /** The saved form of this statistic. */
    public abstract Object toDto();

    /**
     * Reads the statistic back from a saved form.
     *
     * @return false when the saved form is not one of this statistic
     */
    public abstract boolean readDto(Object dto);

    public abstract void accept(NodeVisitor visitor);
}
