/*
 * Each selection of the Add sibling button runs the sibling variant of the add-child action
 * through the panel's history.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

/**
 * The Add sibling button of the data masking panel.
 */
class AddSiblingAction extends SelectionAdapter {
  /**
   * The panel whose history runs the action; set once at construction.
   */
  final MaskingTabPanel panel;

  AddSiblingAction(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.history.execute(AddChildAction.siblingInstance);
  }
}
