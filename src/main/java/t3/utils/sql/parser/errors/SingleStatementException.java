package t3.utils.sql.parser.errors;

/**
 * SQL text that had to hold exactly one statement holds none or several.
 */
public class SingleStatementException extends Exception {

    private static final long serialVersionUID = 1L;

    public SingleStatementException(String message) {
        super(message);
    }
}
