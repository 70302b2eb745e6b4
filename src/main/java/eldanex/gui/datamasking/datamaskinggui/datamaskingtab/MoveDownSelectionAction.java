/*
 * Passes a click on the panel's Move down button to the panel's edit history, which the panel's
 * Undo and Redo buttons also use.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;

/**
 * The Move down button of the data masking panel.
 */
class MoveDownSelectionAction extends SelectionAdapter {
  final MaskingTabPanel panel;

  MoveDownSelectionAction(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The command is named by its shared id, the same one the tree's context menu runs for Move
    // down.
    panel.history.execute(MoveDownAction.instanceUuid);
  }
}
