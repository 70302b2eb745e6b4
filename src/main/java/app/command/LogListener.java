/*
 * Receives log output from tool runs, with defaults sending plain messages at NORMAL level and
 * warnings at WARNING level.
 */
package app.command;

import app.utils.docsview.LogLevel;

public interface LogListener {
    default void logMessage(String skip, String molbusy, String text) {
        // The three strings are forwarded in the same order as logWithLevel's parameters.
        logWithLevel(skip, molbusy, text, LogLevel.NORMAL);
    }

    default void logText(String text, LogLevel level) {
        // Implementations must override this before calling it, since the default always throws.
        throw new UnsupportedOperationException();
    }

    void logWithLevel(String text, String database, String table, LogLevel level);
    void logProgress(String text, String database, long done, long total);
    void logError(String error);
    void logDetail(String text, String database, String table, String filter, String range);
    default void logWarning(String warning) {
        logAt(warning, LogLevel.WARNING);
    }

    void logAt(String text, LogLevel level);
}
