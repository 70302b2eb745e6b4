/*
 * Lists three search scope values, whose declaration order gives them ordinals 0 to 2.
 */
package t3.utils.docsview.dialogs;

public enum SearchScope {
    SEARCH_QUERY,
    ALL,
    SELECTION
}
