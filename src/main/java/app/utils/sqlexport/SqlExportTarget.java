package app.utils.sqlexport;

/**
 * Receives the messages and errors reported for an export step.
 */
public interface SqlExportTarget {

	/**
	 * Each report names the step it belongs to; errors are passed as the Throwable itself.
	 */
	void reportMessage(ExportStep step, String value);
	void reportError(ExportStep step, Throwable error);
}
