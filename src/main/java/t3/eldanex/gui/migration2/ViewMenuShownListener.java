/*
 * Hands its menu to the owning SchemaTree each time the menu is shown, so the tree can prepare it
 * for that showing.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ViewMenuShownListener extends MenuAdapter {

  final SchemaTree owner;
  final Menu menu;

  ViewMenuShownListener(SchemaTree owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent event) {
    owner.prepareMenu(menu);
  }

}
