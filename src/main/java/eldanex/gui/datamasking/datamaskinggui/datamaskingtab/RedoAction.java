/*
 * Redoes the most recently undone step of the panel's edit history when the Redo button is
 * selected.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Redo button of the data masking panel.
 */
class RedoAction extends SelectionAdapter {
  final MaskingTabPanel panel;

  RedoAction(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The history is read from the panel at each click.
    panel.history.redo();
  }
}
