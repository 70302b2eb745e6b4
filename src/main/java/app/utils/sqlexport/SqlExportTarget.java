package app.utils.sqlexport;

/**
 * Receives the messages and errors reported for an export step.
 */
public interface SqlExportTarget {

	/**
	 * Each report names the step it belongs to; errors are passed as the Throwable itself.
	 */
	void reportMessage(ExportUnit step, String value);
	void reportError(ExportUnit step, Throwable error);
}
