/*
 * Passes a button selection straight to the onRemove method of the handler held by the given
 * MenuIconClickListener, keeping no other state.
 */
package t3.eldanex.gui.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveButtonListener extends SelectionAdapter {
  final MenuIconClickListener panel;

  RemoveButtonListener(MenuIconClickListener selectTreeItemsMenu) {
    this.panel = selectTreeItemsMenu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
      panel.handler.onRemove();
    }
  }
