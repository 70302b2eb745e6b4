/*
 * On selection, tells the drop listener held by its MenuIconClickListener owner to show its
 * message.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowMessageSelectionListener extends SelectionAdapter {
  final MenuIconClickListener owner;

  ShowMessageSelectionListener(MenuIconClickListener owner) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.dropListener.showMessage();
  }
}
