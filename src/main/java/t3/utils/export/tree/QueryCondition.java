package t3.utils.export.tree;

/**
 * A value that could not be converted, where the row can still be used without it.
 */
public class QueryCondition extends ExportException {

    public QueryCondition(String message, Throwable rootCause) {
        super(message, rootCause);
    }
}
