/*
 * Shows the second tab of the owner's tab switcher, which is fetched again from the DropListener
 * on each selection.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSecondTabSelectionListener extends SelectionAdapter {
  final DropListener owner;

  ShowSecondTabSelectionListener(DropListener owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.getTabSwitcher().showSecondTab();
  }
}
