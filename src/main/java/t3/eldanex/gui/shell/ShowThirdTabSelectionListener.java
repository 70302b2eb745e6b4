/*
 * Each selection fetches the owner DropListener's tab switcher and switches it to the third tab.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowThirdTabSelectionListener extends SelectionAdapter {
  final DropListener owner;

  ShowThirdTabSelectionListener(DropListener owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.getTabSwitcher().showThirdTab();
  }
}
