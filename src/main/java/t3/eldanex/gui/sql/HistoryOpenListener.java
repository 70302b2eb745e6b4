/*
 * On selection, runs the query of the query tab that the holder's owner field points to.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HistoryOpenListener
    extends SelectionAdapter
{
  HistoryOpenListener(SqlTabHolder y)
  {
    holder = y;
  }
  
  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    holder.owner.runQuery();
  }
  
  final SqlTabHolder holder;
}
