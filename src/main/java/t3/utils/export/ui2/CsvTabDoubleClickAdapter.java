/*
 * Mouse listener that maximizes the owning CSV import tab's output pane when a double click
 * arrives.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CsvTabDoubleClickAdapter extends MouseAdapter {
  CsvTabDoubleClickAdapter(CsvImportTab owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(final MouseEvent evt) {
    owner.maximizeOutputPane();
  }

  final CsvImportTab owner;
}
