/*
 * Runs the reset-configuration command by its id through the panel's edit history when the button
 * is selected.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetConfigCommand;

/**
 * The Reset Configuration button of the data masking panel.
 */
class ResetConfigAction extends SelectionAdapter {
  final MaskingTabPanel panel;

  ResetConfigAction(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The panel's history is read at each click, so a history the panel gets after this listener
    // is built is still used.
    panel.history.execute(ResetConfigCommand.instanceId);
  }
}
