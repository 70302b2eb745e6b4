package t3.eldanex.gui.migration;

import java.util.Map;

import app.utils.connman.ProgressTrackerDialog;
import app.utils.document.RootNode;
import t3.utils.schema.SchemaScanSession;

/**
 * The receiving end of the schema scan of {@link CollectionScanner}: it keeps the schema merged so
 * far, ends the scan once the sample is read, and on finishing stores the schema in the map under
 * the collection name (null when the scan was cancelled), completes the dialog's scan step and
 * wakes the worker waiting on the lock.
 */
class CollectionScanSession implements SchemaScanSession
{
	final CollectionScanner owner;
	final Map<String, RootNode> results;
	final String collection;
	final Object lock;
	final ProgressTrackerDialog dialog;
	final String task;

	private RootNode schema;
	private boolean running;
	private boolean done;

	CollectionScanSession(CollectionScanner owner, Map<String, RootNode> results, String collection, Object lock,
			ProgressTrackerDialog dialog, String task)
	{
		this.owner = owner;
		this.results = results;
		this.collection = collection;
		this.lock = lock;
		this.dialog = dialog;
		this.task = task;
	}

	@Override
	public Object getLock()
	{
		return results;
	}

	@Override
	public void commit(RootNode schema)
	{
		this.schema = schema;
	}

	/**
	 * The scan reads the sample without waiting; once it asks for more, the sample is complete.
	 */
	@Override
	public boolean awaitCapacity()
	{
		return true;
	}

	@Override
	public void setRunning(boolean running)
	{
		this.running = running;
	}

	@Override
	public boolean isDone()
	{
		return done;
	}

	@Override
	public void finish(boolean cancelled)
	{
		synchronized (results)
		{
			// a cancel from the dialog has already stored null
			if (!results.containsKey(collection))
				results.put(collection, cancelled ? null : (schema != null ? schema : new RootNode()));
		}
		done = true;
		dialog.completeTask(task, results.get(collection) != null, false);
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
}
