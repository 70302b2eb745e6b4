package t3.utils.transfer.docs.sink;

import app.utils.document.RootNode;

/**
 * Where a transfer writes its documents: opened once, written document by document, finished
 * (flushing what is buffered) and closed.
 */
public interface DocumentBase extends AutoCloseable {

	void open() throws Exception;

	void write(RootNode document, ProgressListener listener) throws Exception;

	void finish(ProgressListener listener) throws Exception;

	@Override
	void close() throws Exception;

	/**
	 * A closing summary for the user, or null when the target has none.
	 */
	default String getSummary() {
		return null;
	}
}
