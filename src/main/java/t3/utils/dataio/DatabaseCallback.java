package t3.utils.dataio;

import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;

/**
 * Passes the events of one pass of a copy through a temporary collection to the delegate, and
 * drops the temporary collection once it is of no more use: after the first pass (which fills it)
 * only when that pass was aborted or failed, after the second pass (which reads it) always.
 */
class DatabaseCallback extends ForwardingListener {

	private final boolean isSource;
	private final MongoDatabase database;
	private final String collection;

	/**
	 * @param isSource true for the first pass, whose target is the temporary collection
	 */
	DatabaseCallback(boolean isSource, TransferCallbacks callback, MongoDatabase database, String collection) {
		super(callback);
		this.isSource = isSource;
		this.database = database;
		this.collection = collection;
	}

	@Override
	public void onComplete(TransferStats metrics) {
		if (!isSource) {
			drop();
		}
		super.onComplete(metrics);
	}

	@Override
	public void onAbort(TransferStats metrics) {
		drop();
		super.onAbort(metrics);
	}

	@Override
	public void onFailure(TransferStats metrics, Throwable error) {
		drop();
		super.onFailure(metrics, error);
	}

	private void drop() {
		try {
			database.getCollection(collection).drop();
		} catch (RuntimeException e) {
			Logger.warn(e, "Could not drop the temporary collection {0}", collection);
		}
	}
}
