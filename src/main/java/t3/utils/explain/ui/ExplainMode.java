package t3.utils.explain.ui;

/**
 * Where an explain tab is shown; the query profiler's explain tab works on a profiled query
 * instead of running one.
 */
public enum ExplainMode {
    COLLECTION_TAB_BASE,
    SQL_TAB,
    QUERY_PROFILER
}
