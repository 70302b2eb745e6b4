package t3.utils.data.io;

import t3.utils.operations.Operation;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;

/**
 * Shows the events of a transfer on its operation: the status messages and progress while it
 * runs, then its end.
 */
class OperationCallbacks implements TransferCallbacks {
	final Operation job;

	OperationCallbacks(Operation job) {
		this.job = job;
	}

	@Override
	public void onStatus(String statusMessage) {
		job.update(job.getTitle(), statusMessage);
	}

	/**
	 * The size is negative while it is not known.
	 */
	@Override
	public void onProgress(long transferred, long sourceSize) {
		job.update(job.getTitle(), sourceSize < 0 ? transferred + " documents" : transferred + " of " + sourceSize + " documents");
	}

	@Override
	public void onComplete(TransferStats stats) {
		job.done(stats.getDocumentCount() + " documents, " + stats.getFailureCount() + " failed");
	}

	@Override
	public void onAbort(TransferStats stats) {
		job.cancel();
	}

	@Override
	public void onFailure(TransferStats stats, Throwable t) {
		job.fail(t.getMessage(), t);
	}
}
