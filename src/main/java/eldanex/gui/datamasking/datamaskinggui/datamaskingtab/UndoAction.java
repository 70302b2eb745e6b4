/*
 * Steps the panel's edit history back by one when the Undo button is selected; Redo reapplies it
 * through the same history.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Undo button of the data masking panel.
 */
class UndoAction extends SelectionAdapter {
  final MaskingTabPanel panel;

  UndoAction(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.history.undo();
  }
}
