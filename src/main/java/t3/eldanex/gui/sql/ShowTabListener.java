/*
 * On selection, resets the owning SQL query tab's editor.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowTabListener
    extends SelectionAdapter
{
  ShowTabListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.resetEditor();
  }
  
  final SqlQueryTab owner;
}
