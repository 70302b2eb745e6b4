package app.utils;

/**
 * The kind of tab a tab event ({@link TabEvents}) comes from.
 */
public enum LogSource {
    SQL
}
