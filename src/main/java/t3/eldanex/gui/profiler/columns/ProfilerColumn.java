package t3.eldanex.gui.profiler.columns;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The columns of the profiler tables: the field of the profiler document each one shows, its
 * header and its tooltip.
 */
public enum ProfilerColumn {
    NAMESPACE("ns", "Namespace", "The database and collection the query ran on"),
    OPERATION("op", "Operation", "The type of the operation"),
    GENERATED_COMMAND("generatedCommand", "Query", "The query, as the profiler recorded its command"),
    QUERY_HASH("queryHash", "Query Hash", "The hash of the query shape; queries of the same shape share it"),
    COUNT("count", "Count", "How often the query ran in the time frame"),
    AVG_DURATION("avgMillis", "Avg. Duration", "The average time the query took"),
    MAX_DURATION("maxMillis", "Max. Duration", "The longest time the query took"),
    MIN_DURATION("minMillis", "Min. Duration", "The shortest time the query took"),
    DURATION("millis", "Duration", "The time the query took"),
    TIMESTAMP("ts", "Time", "When the query ran"),
    KEYS_EXAMINED("keysExamined", "Keys Examined", "The index keys the query scanned"),
    DOCS_EXAMINED("docsExamined", "Docs Examined", "The documents the query scanned"),
    RETURNED("nreturned", "Returned", "The documents the query returned"),
    PLAN_SUMMARY("planSummary", "Plan Summary", "How the query found its documents (COLLSCAN, IXSCAN ...)");

    private final String fieldName;
    private final String displayName;
    private final String toolTipText;

    ProfilerColumn(String fieldName, String displayName, String toolTipText) {
        this.fieldName = fieldName;
        this.displayName = displayName;
        this.toolTipText = toolTipText;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * The columns whose values are milliseconds.
     */
    public static Set<ProfilerColumn> durationColumns() {
        return EnumSet.of(AVG_DURATION, MAX_DURATION, MIN_DURATION, DURATION);
    }

    /**
     * The columns of the group-by table with their width weights: the query hash, or the exact
     * query, the groups are made of, then the figures of the group.
     */
    public static Map<ProfilerColumn, Integer> getGroupByTableColumns(boolean groupByQueryHash) {
        Map<ProfilerColumn, Integer> columns = new LinkedHashMap<>();
        columns.put(NAMESPACE, 15);
        if (groupByQueryHash) {
            columns.put(QUERY_HASH, 10);
        }
        columns.put(GENERATED_COMMAND, 30);
        columns.put(COUNT, 6);
        columns.put(AVG_DURATION, 8);
        columns.put(MAX_DURATION, 8);
        columns.put(MIN_DURATION, 8);
        columns.put(PLAN_SUMMARY, 12);
        return columns;
    }

    /**
     * The columns of the results table (one row per recorded query) with their width weights.
     */
    public static Map<ProfilerColumn, Integer> getResultsTableColumns() {
        Map<ProfilerColumn, Integer> columns = new LinkedHashMap<>();
        columns.put(TIMESTAMP, 14);
        columns.put(NAMESPACE, 15);
        columns.put(OPERATION, 7);
        columns.put(GENERATED_COMMAND, 30);
        columns.put(DURATION, 8);
        columns.put(KEYS_EXAMINED, 8);
        columns.put(DOCS_EXAMINED, 8);
        columns.put(RETURNED, 8);
        columns.put(PLAN_SUMMARY, 12);
        return columns;
    }
}
