package convert.veltavio;

/**
 * A statement sent to a SQL database failed; the message and cause come from the database.
 */
public class DatabaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
