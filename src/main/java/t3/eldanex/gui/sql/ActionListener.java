/*
 * Hands a selection event on its widget to the owning SQL query tab, which then runs the current
 * query.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the query on selection
 */
class ActionListener
    extends SelectionAdapter
{
  ActionListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    owner.runQuery();
  }
  
  final SqlQueryTab owner;
}
