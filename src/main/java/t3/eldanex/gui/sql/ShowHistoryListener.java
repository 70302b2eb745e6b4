/*
 * On selection, tells the owning SQL query tab to show its query history.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHistoryListener
    extends SelectionAdapter
{
  ShowHistoryListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.showQueryHistory();
  }
  
  final SqlQueryTab owner;
}
