package app.utils.docsview;

/**
 * How a documents view shows its documents; the history and compare views use the default.
 */
public enum DocsViewMode {
    DEFAULT
}
