package app.utils.docsview;

import app.utils.DocumentQuery;
import app.utils.document.DocNode;
import app.utils.document.RootNode;

/**
 * A view that receives the outcome of the background reads and writes it asked for: the results
 * of a read (the one of its current handle), its progress, its end or failure, and the changes
 * made to the documents and values it shows.
 */
public interface ResultsListener extends ProgressLogger {

	/**
	 * @param cancelled whether the read was stopped before its end
	 */
	void onResultsLoaded(DocumentQuery result, boolean cancelled);

	/** Runs the code on the UI thread of the view, later. */
	void asyncExecOnUiThread(Runnable runnable);

	boolean isDisposed();

	/** The handle of the read the view waits for. */
	DocumentHandle getHandle();

	void setHandle(DocumentHandle handle);

	/** The read the view follows is the one it waits for. */
	@Override
	default void track(DocumentHandle handle) {
		setHandle(handle);
	}

	/** Whether the handle is the one of the read the view waits for. */
	boolean isCurrentHandle(DocumentHandle handle);

	@Override
	void onProgress(long workDone, long workTotal);

	void refresh();

	void onDocumentReplaced(RootNode oldDocument, RootNode newDocument);

	void onOperationFinished();

	void onOperationFailed(String message, Throwable error);

	/** The read of the query failed; called after onOperationFailed. */
	void onQueryError(DocumentQuery query, Throwable error);

	void onElementEvent(DocNode element, ElementEvent event);

	void onElementChanged(DocNode element);

	void onValueUpdateFailed(DocNode element, Object formerValue, Throwable cause);

	void onPathCommandFailed(DocNode path, String command, Throwable cause);

	void onCommandResult(String command, String result);

	void onDatabaseError(String database, String message, Throwable cause);

	void onPathChanged(DocNode path);

	void onDocumentChanged(RootNode document);
}
