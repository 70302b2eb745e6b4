/*
 * Finishes the CSV import's output preview: once the preview transfer ends, its documents are
 * formatted as indented text and shown, an abort clears the view, and a failure shows the error's
 * message. Each outcome is handed to the tab asynchronously, and each one first checks that the
 * preview widget still exists.
 */
package t3.utils.export.ui2;

import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.document.RootNode;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.format.DocumentFormatter;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;
import t3.utils.widgets.SwtUtils;

/**
 * Shows the documents of the CSV import's output preview once the preview transfer ends, or its error.
 */
class CsvPreviewCallbacks implements TransferCallbacks {

    final CsvImportTab tab;
    final PreviewSource source;

    CsvPreviewCallbacks(CsvImportTab tab, PreviewSource source) {
        this.tab = tab;
        this.source = source;
    }

    @Override
    public void onComplete(TransferStats stats) {
        // The documents are read from the preview source before the asynchronous step.
        List<RootNode> roots = source.getDocuments();
        SwtUtils.asyncExec(tab, () -> {
            // The tab may be closed before the preview ends, so a disposed preview is left alone.
            if (SwtUtils.isDisposed(tab.outputPreview)) {
                return;
            }
            tab.outputPreview.setLoading(false);
            tab.outputPreview.setDocuments(roots.stream()
                    .map(root -> new DocumentFormatter().indented().format(root).text)
                    .collect(Collectors.toList()));
        });
    }

    @Override
    public void onAbort(TransferStats stats) {
        SwtUtils.asyncExec(tab, () -> {
            if (!SwtUtils.isDisposed(tab.outputPreview)) {
                tab.outputPreview.setLoading(false);
                tab.outputPreview.clear();
            }
        });
    }

    @Override
    public void onFailure(TransferStats stats, Throwable error) {
        // The full error goes only to the debug log, while the preview shows just its message.
        Logger.debug(error, "output preview");
        SwtUtils.asyncExec(tab, () -> {
            if (!SwtUtils.isDisposed(tab.outputPreview)) {
                tab.outputPreview.setLoading(false);
                tab.outputPreview.setErrorMessage(error.getMessage());
            }
        });
    }
}
