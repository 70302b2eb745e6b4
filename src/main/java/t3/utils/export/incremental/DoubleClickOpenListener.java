/*
 * Forwards any double-click on the watched control to the owning unit panel's openDialog, whatever
 * the click position or button.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOpenListener extends MouseAdapter {
  final ExportUnitPanel owner;

  DoubleClickOpenListener(ExportUnitPanel unitPanel) {
    this.owner = unitPanel;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.openDialog();
  }
}
