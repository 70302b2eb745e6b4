/*
 * On selection, has the owning SQL query tab explain its current query.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener
    extends SelectionAdapter
{
  ReloadListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    owner.explainQuery();
  }
  
  final SqlQueryTab owner;
}
