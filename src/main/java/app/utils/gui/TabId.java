package app.utils.gui;

/**
 * The area of an editor tab that had the focus last, so that commands act on it.
 */
public enum TabId {
    /** The tab as a whole: its query or editor part. */
    TOP_LEVEL_TAB,
    /** The results part. */
    RESULTS_TAB,
    /** The stages list of the aggregation and map-reduce editors. */
    STAGES
}
