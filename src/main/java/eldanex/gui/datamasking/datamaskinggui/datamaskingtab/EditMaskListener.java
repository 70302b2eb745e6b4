/*
 * Toolbar handler for the edit-mask button that passes the shared edit-mask action instance to the
 * panel's edit history, so the edit is recorded there instead of being applied directly.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;

class EditMaskListener extends SelectionAdapter {
  final MaskingTabPanel panel;

  EditMaskListener(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.history.execute(EditMaskAction.instance);
  }
}
