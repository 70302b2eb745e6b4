/*
 * Rebuilds the save menu from scratch every time it is shown, adding the tab's save entries and
 * common items and, with team sharing on, a read-only entry.
 */
package t3.eldanex.gui.sql;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuUtils;
import app.sharing.Connection2;
import app.sharing.ResourceNode;
import app.utils.FeatureToggle;
import t3.utils.bookmark.QueryFolderHelper;

class QueryMenuListener
    extends MenuAdapter
{
  QueryMenuListener(SqlQueryTab o, Menu menu)
  {
    owner = o;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent menuEvent)
  {
    // Existing items are disposed first so that repeated showings don't pile up duplicate entries.
    for (MenuItem item : menu.getItems())
    {
      item.dispose();
    }
    owner.addSaveQueryAsItem(menu);
    MenuUtils.addCommonItems(menu);
    owner.addSaveFileItem(menu);
    owner.addSaveFileAsItem(menu);

    if (FeatureToggle.TEAM_SHARING.isEnabled())
    {
      new MenuItem(menu, SWT.SEPARATOR);
      // The holder comes from the tab's current item as a QueryBookmark, or is null when the tab
      // has no item.
      Connection2 holder = Optional.ofNullable((QueryBookmark)owner.getItem())
          .map(ResourceNode::getHolder)
          .orElse(null);
      QueryFolderHelper.createReadOnlyMenuItem(menu, holder, QueryBookmark.typeName());
    }
  }

  final SqlQueryTab owner;
  final Menu menu;
}
