/*
 * Receives the end of a unit tab's preview transfer and, on the UI thread, shows the preview
 * source's documents as the tab formats them, or the failure's message, then stops the loading
 * spinner; an abort only stops the spinner.
 */
package t3.utils.export.ui;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.widgets.SwtUtils;

/**
 * Shows the masked documents of a unit tab's preview transfer once it ends, or its error.
 */
class PreviewCallbacks implements TransferCallbacks {
	final ExportUnitTab tab;
	final PreviewSource source;

	PreviewCallbacks(ExportUnitTab tab, PreviewSource source) {
		this.tab = tab;
		this.source = source;
	}

	@Override
	public void onComplete(TransferStats stats) {
		SwtUtils.runOnUiThread(() -> {
			// The transfer can end after the tab is closed, so a disposed tab's widgets are left
			// alone.
			if (tab.isDisposed()) return;
			tab.previewText.setText(tab.buildPreviewText(source.getDocuments()));
			tab.loadingSpinner.stop();
		});
	}

	@Override
	public void onAbort(TransferStats stats) {
		SwtUtils.runOnUiThread(() -> {
			if (!tab.isDisposed()) {
				tab.loadingSpinner.stop();
			}
		});
	}

	@Override
	public void onFailure(TransferStats stats, Throwable t) {
		// Logged before switching threads, so the failure is recorded even when the tab is already
		// disposed.
		Logger.debug(t, "export unit preview");
		SwtUtils.runOnUiThread(() -> {
			if (tab.isDisposed()) return;
			tab.previewText.setText("Error while masking preview documents: " + t.getMessage());
			tab.loadingSpinner.stop();
		});
	}
}
