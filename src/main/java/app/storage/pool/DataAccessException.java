package app.storage.pool;

/**
 * Thrown when access to a history database fails.
 */
public class DataAccessException extends RuntimeException {

    /**
     * Callers get an unchecked exception with the original cause attached.
     */
    public DataAccessException(Exception ex) {
        super(ex);
    }

}
