package t3.schema.analysis.stats;

/**
 * Visits the statistics of a type node (see FieldStatistic#accept). Each kind of statistic calls
 * its own method; a visitor overrides those it shows, the rest do nothing (the text lengths go
 * to the numbers' method).
 */
public interface NodeVisitor {

    default void begin(ReportSection e) {
    }

    default void visit(EnumStats e) {
    }

    default void visit(NumericNode e) {
    }

    default void visit(ChartNode e) {
    }

    default void visit(ColumnNode e) {
    }

    default void visit(NodeKind e) {
    }

    default void visit(ArrayDistribution e) {
    }

    /** The lengths of the strings, by default shown as any numbers are. */
    default void visitText(ReportText e) {
        visit((NumericNode) e);
    }
}
