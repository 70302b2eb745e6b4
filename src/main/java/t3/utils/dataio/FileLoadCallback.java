/*
 * Reports the outcome of a JSON file's validation on its progress logger: done with the formatted
 * document count, cancelled, or failed with the error message.
 */
package t3.utils.dataio;

import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ProgressLogger;
import t3.utils.operations.Operation;

/**
 * Ends the operation of a JSON file's validation: done with the number of documents found,
 * cancelled, or failed with the error.
 */
class FileLoadCallback implements ValidationListener {

	private final ImportExportService service;
	private final ProgressLogger logger;
	private final DocumentHandle handle;

	FileLoadCallback(ImportExportService service, ProgressLogger logger, DocumentHandle handle) {
		this.service = service;
		this.logger = logger;
		this.handle = handle;
	}

	@Override
	public void onResult(CountSource source) {
		// When the logger is not an Operation, each callback does nothing.
		if (logger instanceof Operation) {
			((Operation<?>) logger).done("Valid JSON: " + service.formatCount(source.getCount()) + " documents");
		}
	}

	@Override
	public void onCancelled() {
		if (logger instanceof Operation) {
			((Operation<?>) logger).cancel();
		}
	}

	@Override
	public void onError(Throwable th) {
		if (logger instanceof Operation) {
			((Operation<?>) logger).fail("Invalid JSON file: " + th.getMessage(), th);
		}
	}

	@Override
	public String toString() {
		// The handle is used only here, to label the callback.
		return "Validation " + handle;
	}
}
