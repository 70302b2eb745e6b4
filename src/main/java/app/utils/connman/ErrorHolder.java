package app.utils.connman;

/**
 * Collects the failure of opening a connection. The first error is kept; later ones are added to
 * it as suppressed exceptions.
 */
public class ErrorHolder {

    private Throwable error;

    public synchronized void addError(Throwable t) {
        if (error == null) {
            error = t;
        } else if (t != error) {
            error.addSuppressed(t);
        }
    }

    public synchronized boolean isSuccessful() {
        return error == null;
    }

    public synchronized Throwable getError() {
        return error;
    }
}
