/*
 * Passes the outcome of a preview transfer to the editor's preview panel on the UI thread. A
 * completed transfer shows its documents, an aborted one empties the panel, and a failed one shows
 * the error message. Each callback hides the progress indicator, and skips the update when the
 * panel has been disposed by the time the posted code runs.
 */
package t3.eldanex.gui.migration2;

import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.document.RootNode;
import t3.utils.format.DocumentFormatter;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.widgets.SwtUtils;

/**
 * Shows the documents of the mapping's preview once the preview transfer ends, or its error.
 */
class TableListLoadListener implements TransferCallbacks {

  final MigrationEditor editor;
  final PreviewSource source;

  TableListLoadListener(MigrationEditor editor, PreviewSource source) {
    this.editor = editor;
    this.source = source;
  }

  @Override
  public void onComplete(TransferStats stats) {
    // The documents are fetched on the calling thread, before the hop to the UI thread, and each
    // is rendered as indented text by a fresh formatter.
    List<RootNode> roots = source.getDocuments();
    SwtUtils.asyncExec(editor, () -> {
      if (SwtUtils.isDisposed(editor.previewPanel)) return;
      editor.previewPanel.setProgressVisible(false);
      editor.previewPanel.setDocuments(roots.stream()
                                            .map(root -> new DocumentFormatter().indented().format(root).text)
                                            .collect(Collectors.toList()));
    });
  }

  @Override
  public void onAbort(TransferStats stats) {
    SwtUtils.asyncExec(editor, () -> {
      if (SwtUtils.isDisposed(editor.previewPanel)) return;
      editor.previewPanel.setProgressVisible(false);
      editor.previewPanel.clear();
    });
  }

  @Override
  public void onFailure(TransferStats stats, Throwable error) {
    // The full error goes only to the debug log; the panel shows just its message.
    Logger.debug(error, "mapping preview");
    SwtUtils.asyncExec(editor, () -> {
      if (SwtUtils.isDisposed(editor.previewPanel)) return;
      editor.previewPanel.setProgressVisible(false);
      editor.previewPanel.setErrorMessage(error.getMessage());
    });
  }
}
