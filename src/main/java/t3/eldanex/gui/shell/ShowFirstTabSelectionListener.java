/*
 * On every selection, asks the owner DropListener for its tab switcher and shows the first tab.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowFirstTabSelectionListener extends SelectionAdapter {
  final DropListener owner;

  ShowFirstTabSelectionListener(DropListener owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.getTabSwitcher().showFirstTab();
  }
}
