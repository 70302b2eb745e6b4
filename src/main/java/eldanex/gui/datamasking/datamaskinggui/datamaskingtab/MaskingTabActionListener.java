package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the undo history before resetting, so undo cannot return to pre-reset states.
 */
class MaskingTabActionListener extends SelectionAdapter {
  final MaskingTabComposite tab;

  MaskingTabActionListener(MaskingTabComposite tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.undoManager.clear();
    tab.configs.reset();
  }

}
