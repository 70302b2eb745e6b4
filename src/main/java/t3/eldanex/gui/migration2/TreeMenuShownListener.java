/*
 * Hands its menu to the owning DatasetTree each time the menu is shown, so the tree can prepare it
 * for that showing.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class TreeMenuShownListener extends MenuAdapter {

  final DatasetTree owner;
  final Menu menu;

  TreeMenuShownListener(DatasetTree owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent event) {
    owner.prepareMenu(menu);
  }
}
