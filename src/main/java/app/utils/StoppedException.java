package app.utils;

/**
 * Thrown when a running process is stopped on purpose (by the user, or because a newer load
 * supersedes it). Callers check for it to end quietly, without an error dialog.
 */
public class StoppedException extends RuntimeException {

    public StoppedException() {
        super("Process was stopped.");
    }

    public StoppedException(String message) {
        super(message);
    }
}
