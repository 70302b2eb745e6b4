/*
 * Menu handler that starts the export of a LiveCursorView's documents when its "Export Documents"
 * item is chosen.
 */
package t3.utils.docsview.liveview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportMenuListener extends SelectionAdapter {

  final LiveCursorView panel;
  
  ExportMenuListener(LiveCursorView panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.exportDocuments();
  }
}
