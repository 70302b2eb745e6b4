package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Redo button of the masking editor: redoes the edit undone last.
 */
class RedoListener extends SelectionAdapter {
  final MaskingTabComposite tab;

  RedoListener(MaskingTabComposite tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.undoManager.redo();
  }

}
