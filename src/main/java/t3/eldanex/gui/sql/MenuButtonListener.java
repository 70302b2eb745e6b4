/*
 * Drives the save tool item: its drop-down arrow pops up the save menu under the button, while a
 * plain click saves.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppInfo;
import app.utils.Feature;

class MenuButtonListener
    extends SelectionAdapter
{
  MenuButtonListener(SqlQueryTab o, Menu menu)
  {
    owner = o;
    this.menu = menu;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    if (e.detail == SWT.ARROW)
    {
      Rectangle bounds = owner.saveButton.getBounds();
      Point pt = new Point(bounds.x, bounds.y + bounds.height);
      // The menu is placed in display coordinates, so the toolbar point at the button's
      // bottom-left is converted first; e.g. bounds 40,0,24,22 give (40, 22) before conversion.
      Point ptd = owner.toolBar.toDisplay(pt);
      menu.setLocation(ptd.x, ptd.y);
      menu.setVisible(true);
    }
    else
    {
      if (AppInfo.checkFeature(owner.getShell(), Feature.SAVED_QUERIES_AND_HISTORY))
      {
        owner.saveQuery();
      }
      else
      {
        owner.saveCurrentFile();
      }
    }
  }
  
  final SqlQueryTab owner;
  final Menu menu;
}
