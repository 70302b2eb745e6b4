/*
 * Receives the end of a DocumentRetriever run: onSuccess on completion, onFinish on cancellation
 * and onError on failure, each with the tracker holding the documents read so far.
 */
package t3.utils.stream.fetch;

import app.utils.DocumentQuery;

/**
 * listens to the outcome of a document retrieval.
 */
public interface RetrievalListener {
	public void onSuccess(DocumentQuery tracker);
	
	public void onFinish(DocumentQuery tracker);
	
	public default void onErrorText(DocumentQuery tracker, String message) {
		onError(tracker, new Exception(message));
	}
	
	public void onError(DocumentQuery tracker, Throwable ex);
	
	public default void onProgress(String database, int scanned) {}
}
