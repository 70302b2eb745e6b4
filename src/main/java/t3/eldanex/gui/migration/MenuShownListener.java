/*
 * When the mapping tree's context menu is shown, fetches that menu from the tree of the owner's
 * tree panel and hands it to the owner to update.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

class MenuShownListener extends MenuAdapter
{
   final MappingActions owner;

   MenuShownListener(MappingActions mappingEditor)
   {
      this.owner = mappingEditor;
   }

   @Override
   public void menuShown(MenuEvent event)
   {
      TreeViewer viewer = owner.treePanel.getTreeViewer();
      Tree table = viewer.getTree();
      Menu menu = table.getMenu();
      owner.updateMenu(menu);
   }
}
