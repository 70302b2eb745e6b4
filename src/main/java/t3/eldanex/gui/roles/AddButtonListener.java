/*
 * Passes a button selection straight to the onAdd method of the handler held by the given
 * MenuIconClickListener, keeping no other state.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddButtonListener extends SelectionAdapter {
  final MenuIconClickListener panel;

  AddButtonListener(MenuIconClickListener selectTreeItemsMenu) {
    this.panel = selectTreeItemsMenu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
      panel.handler.onAdd();
    }
  }
