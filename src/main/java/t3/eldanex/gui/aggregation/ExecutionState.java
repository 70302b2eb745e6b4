package t3.eldanex.gui.aggregation;

/**
 * What a results section of the aggregation editor shows.
 */
public enum ExecutionState
{
    /** Nothing has been run yet: the section shows how to run it. */
    ExecutionPlaceholder,
    /** The query is running. */
    Running,
    /** The query returned documents, which the section shows. */
    Results,
    /** The query ran and returned no documents. */
    NoResults
}
