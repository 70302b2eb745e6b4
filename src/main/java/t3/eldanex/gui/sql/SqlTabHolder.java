package t3.eldanex.gui.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the run and explain entries of the SQL query tab to its editor's context menu, once, the
 * first time the menu opens.
 */
class SqlTabHolder
    extends MenuAdapter
{
  SqlTabHolder(SqlQueryTab o, Menu menu)
  {
    owner = o;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent menuEvent)
  {
    if (runItem != null && !runItem.isDisposed())
    {
      return;
    }
    if (menu.getItemCount() > 0)
    {
      new MenuItem(menu, SWT.SEPARATOR);
    }
    runItem = new MenuItem(menu, SWT.PUSH);
    runItem.setText("Execute SQL Query");
    runItem.addSelectionListener(new HistoryOpenListener(this));

    final MenuItem explainItem = new MenuItem(menu, SWT.PUSH);
    explainItem.setText("Explain SQL Query");
    explainItem.addSelectionListener(new ClearListener(this));
  }

  final SqlQueryTab owner;
  final Menu menu;
  private MenuItem runItem;
}
