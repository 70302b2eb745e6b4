/*
 * On selection, refreshes the SQL collection view it was created for; that view attaches it to its
 * Refresh tool button.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener
    extends SelectionAdapter
{
  RefreshListener(SqlCollectionView sec)
  {
    sqlTab = sec;
  }
  
  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    sqlTab.refresh();
  }
  
  final SqlCollectionView sqlTab;
}
