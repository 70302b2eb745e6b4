/*
 * On selection, refreshes the results tab it was built for, which attaches it to its Refresh
 * button.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WrapperRefreshListener
    extends SelectionAdapter
{
  WrapperRefreshListener(ResultsTab npq)
  {
    results = npq;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionEvent)
  {
    results.refresh();
  }

  final ResultsTab results;
}
