/*
 * On selection, has the owning SQL query tab update the state of its run buttons.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewListener
    extends SelectionAdapter
{
  ViewListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    owner.updateRunButtons();
  }
  
  final SqlQueryTab owner;
}
