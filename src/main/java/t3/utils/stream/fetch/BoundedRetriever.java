package t3.utils.stream.fetch;

import app.utils.connman.OpenConnection;
import t3.utils.query.CursorQuery;

/**
 * retrieves documents from a collection and passes them to the given listener callback,
 * with a minimum and maximum number of documents set on the tracker.
 */
public class BoundedRetriever extends PageSizedRetriever {

	/**
	 * @param min    the minimum number of documents to read
	 * @param max    the maximum number of documents to read
	 */
	public BoundedRetriever(OpenConnection connection, CursorQuery cursor, int min, int max,
			int batchSize, RetrievalListener listener) {
		// batchSize is also the page size, so it caps documents per run. Min and max only reach
		// the tracker.
		super(connection, cursor, listener, batchSize);
		tracker.setSampleMin(min);
		tracker.setSampleMax(max);
	}

}
