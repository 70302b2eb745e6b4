package app.utils.gui;

/**
 * Outcome of a find, shown in the status label of the find bar.
 */
enum SearchStatus {
    /** No search text. */
    EMPTY,
    NO_MATCH,
    MATCH
}
