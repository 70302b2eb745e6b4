package t3.schema.analysis.stats;

/**
 * Visits the statistics of a type node (see FieldStatistic#accept).
 */
public interface NodeVisitor {
}
