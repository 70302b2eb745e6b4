package app.utils.connman;

/**
 * A connection file of another client that could not be read.
 */
public class ImportException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImportException(Throwable cause) {
        super(cause);
    }

    public ImportException(Throwable cause, String message) {
        super(message, cause);
    }
}
