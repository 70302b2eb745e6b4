/*
 * Updates the panel's JSON preview when a preview transfer ends. Completion formats the collected
 * documents into text, abort clears the preview, and failure shows the exception's message. Each
 * outcome runs on the UI thread through SwtUtils.runOnUi. Each stops the loading state and does
 * nothing if the preview widget has already been disposed.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;
import t3.utils.format.DocumentFormatter;
import app.task.DocumentLoader;
import app.utils.document.RootNode;
import t3.utils.widgets.SwtUtils;

/**
 * The transfer completion callback.
 */
class ResultListener implements TransferCallbacks
{
    final PreviewSource preview;
    final MaskingTabPanel panel;

    ResultListener(MaskingTabPanel panel, PreviewSource preview)
    {
        this.panel = panel;
        this.preview = preview;
    }

    @Override
    public void onComplete(TransferStats stats)
    {
        final PreviewSource source = this.preview;
        final Runnable runnable = () -> {
            final DocumentFormatter formatter = new DocumentFormatter();
            final List list = source.getDocuments();
            // Each RootNode is passed to DocumentLoader.prepare before any formatting, so the
            // formatter sees the prepared nodes.
            list.forEach( (Consumer<RootNode>) DocumentLoader::prepare);
            // formatter.create() is called once per document, and only the text of each result is
            // kept, in the source's document order.
            final List lines = (List) list.stream()
                    .map(node -> formatter.create().format( (RootNode) node).text)
                    .collect(Collectors.toList());

            // The disposal check comes after formatting, so the documents are still prepared and
            // formatted when the preview is gone. Only the widget updates are skipped.
            if (SwtUtils.isDisposed( panel.jsonPreview)) {
                return;
            }

            // Loading is switched off before the lines are set, and this happens on every outcome,
            // so the preview never stays in its loading state.
            panel.jsonPreview.setLoading( false);
            panel.jsonPreview.setDocuments( lines);
        };

        SwtUtils.runOnUi( runnable);
    }

    @Override
    public void onAbort(TransferStats stats)
    {
        final Runnable runnable = () -> {
            if (SwtUtils.isDisposed( panel.jsonPreview)) {
                return;
            }

            panel.jsonPreview.setLoading( false);
            panel.jsonPreview.clear();
        };

        SwtUtils.runOnUi( runnable);
    }

    @Override
    public void onFailure(TransferStats stats, Throwable ex)
    {
        final Runnable runnable = () -> {
            if (SwtUtils.isDisposed( panel.jsonPreview)) {
                return;
            }

            panel.jsonPreview.setLoading( false);
            // The message comes straight from the Throwable and may be null.
            panel.jsonPreview.setErrorMessage( ex.getMessage());
        };

        SwtUtils.runOnUi( runnable);
    }
}
