/*
 * On selection, toggles the owning SQL query tab's automatic proposals.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener
    extends SelectionAdapter
{
  
  ToggleListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    owner.toggleAutoProposals();
  }
  
  final SqlQueryTab owner;
}
