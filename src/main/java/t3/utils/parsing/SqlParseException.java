package t3.utils.parsing;

/**
 * SQL text that could not be parsed, with the offset of the error in the parsed text.
 */
public class SqlParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int offset;

    public SqlParseException(String message, int offset) {
        super(message);
        this.offset = offset;
    }

    /** Where in the parsed text the error is. */
    public int getOffset() {
        return offset;
    }
}
