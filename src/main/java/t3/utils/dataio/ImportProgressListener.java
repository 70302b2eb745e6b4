package t3.utils.dataio;

import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ProgressLogger;
import t3.utils.operations.Operation;
import t3.utils.tasks.BackgroundExecutors;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;

/**
 * Shows the events of a transfer on what follows it: the progress always, and on an operation the
 * status messages and the end of the transfer, with the number of documents. The end is reported
 * on a background thread when the listener is asynchronous.
 */
class ImportProgressListener implements TransferCallbacks {

	private final ImportExportService service;
	private final ProgressLogger logger;
	private final DocumentHandle handle;
	private final OperationType type;
	private final boolean isAsync;
	private final String message;

	ImportProgressListener(ImportExportService service, ProgressLogger logger, DocumentHandle handle,
			OperationType type, boolean isAsync, String message) {
		this.service = service;
		this.logger = logger;
		this.handle = handle;
		this.type = type;
		this.isAsync = isAsync;
		this.message = message;
	}

	@Override
	public void onComplete(TransferStats stats) {
		String status = message + type + " done: " + service.formatCount(stats.getDocumentCount()) + " documents"
				+ (stats.getFailureCount() > 0 ? ", " + service.formatCount(stats.getFailureCount()) + " failed" : "");
		report(operation -> operation.done(status));
	}

	@Override
	public void onAbort(TransferStats stats) {
		report(Operation::cancel);
	}

	@Override
	public void onFailure(TransferStats stats, Throwable t) {
		report(operation -> operation.fail(message + type + " failed: " + t.getMessage(), t));
	}

	@Override
	public void onStatus(String statusMessage) {
		if (logger instanceof Operation) {
			Operation<?> operation = (Operation<?>) logger;
			operation.update(operation.getTitle(), message + statusMessage);
		}
	}

	@Override
	public void onProgress(long transferred, long sourceSize) {
		logger.onProgress(transferred, sourceSize);
	}

	private void report(java.util.function.Consumer<Operation<?>> end) {
		if (!(logger instanceof Operation)) {
			return;
		}
		Runnable r = () -> end.accept((Operation<?>) logger);
		if (isAsync) {
			BackgroundExecutors.pooledExecutor.submit(r);
		} else {
			r.run();
		}
	}

	@Override
	public String toString() {
		return type + " " + handle;
	}
}
