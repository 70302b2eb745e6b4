/*
 * Toolbar handler that runs the shared add-child action instance through the panel's edit history
 * instead of changing the mapping directly, so the change is recorded as an undoable step.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

class AddChildListener extends SelectionAdapter {
  final MaskingTabPanel panel;

  AddChildListener(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.history.execute(AddChildAction.instance);
  }
}
