package app.utils;

/**
 * Receives the three results of a finished step: for a query parse error the exception, the part
 * of the query and its editor; for a schema scan the documents, the fields and the results.
 */
@FunctionalInterface
public interface ResultCallback {

	void accept(Object first, Object second, Object third);
}
