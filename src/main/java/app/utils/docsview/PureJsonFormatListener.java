/*
 * Handles the pure JSON format toggle. When the toggle becomes selected, it posts a banner
 * message, clears the other format buttons, re-renders the current document as multiline pure JSON
 * and saves that format as the preference. When the toggle is cleared, it only withdraws the
 * banner message.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.MessageId;
import t3.utils.preferences.AppPreferences;
import t3.utils.export.ExportFormat;

class PureJsonFormatListener extends SelectionAdapter {
  final DocsView view;

  PureJsonFormatListener(DocsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (view.pureJsonButton.getSelection()) {
      view.post(MessageId.PURE_JSON_FORMAT_SELECTED, DataPanel.PURE_JSON_FORMAT);
      view.mongoShellButton.setSelection(false);
      view.mongoshButton.setSelection(false);
      view.simpleJsonButton.setSelection(false);
      view.pureJsonButton.setSelection(true);
      view.mongoexportButton.setSelection(false);
      // The export format is set before setDocument, so the redraw already uses it.
      view.results.getJsonView().setExportFormat(ExportFormat.JSON_PURE_MULTILINE);
      view.results.getJsonView().setDocument(view.results.getDocument(), true);
      AppPreferences.getInstance().setFormat(ExportFormat.JSON_PURE_MULTILINE);
      AppPreferences.getInstance().save();
    } else {
      view.unpost(MessageId.PURE_JSON_FORMAT_SELECTED);
    }
  }
}
