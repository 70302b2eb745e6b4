package t3.utils.dataio;

import java.util.Optional;

import app.command.RestoreListener;
import app.utils.TextUtils;
import app.utils.docsview.LogLevel;

/**
 * Routes the events of a dump tool's output to the operations of an ExternalProcessJob: the
 * progress and end of each collection on its own operation, errors on the job.
 */
class DumpOutputRouter implements RestoreListener {
	private final ExternalProcessJob job;

	DumpOutputRouter(ExternalProcessJob job) {
		this.job = job;
	}

	@Override
	public void onProgress(String database, String collection, long done, long total) {
		job.withOperation(AbstractToolJob.operationKey(database, collection), op -> op.onProgress(done, total));
	}

	@Override
	public void onError(String message) {
		job.addMessage("Error", message);
	}

	@Override
	public void onWarning(String message) {
		job.log(message, LogLevel.WARNING);
	}

	@Override
	public void onInfo(String message) {
		job.log(message, LogLevel.NORMAL);
	}

	/** A finished collection counts towards the job's progress. */
	@Override
	public void onCollectionDone(String database, String collection, long processed) {
		job.processedCount.incrementAndGet();
		job.withOperation(AbstractToolJob.operationKey(database, collection),
				op -> op.done("Exported " + TextUtils.formatNumber(processed) + " documents"));
	}

	@Override
	public void onIndexDone(String database, String collection, long processed) {
		job.withOperation(AbstractToolJob.operationKey(database, collection),
				op -> op.update(op.getTitle(), TextUtils.formatNumber(processed) + " indexes"));
	}

	/** The tool's "done dumping" line, its only caller: the collection is finished, with its count. */
	@Override
	public void onCollectionFailure(String database, String collection, String message, long processed) {
		onCollectionDone(database, collection, processed);
	}

	@Override
	public void onCollectionMessage(String database, String collection, String message, Optional details) {
		job.withOperation(AbstractToolJob.operationKey(database, collection), op -> op.update(op.getTitle(), message));
	}
}
