/*
 * On selection, asks the query tab that the holder's owner field points to to explain its query.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearListener
    extends SelectionAdapter
{
  ClearListener(SqlTabHolder y)
  {
    holder = y;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    holder.owner.explainQuery();
  }

  final SqlTabHolder holder;
}
