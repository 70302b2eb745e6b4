package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * A tab picked in the results folder moves the tab's focus area to the results, so the next and
 * previous tab keys page through them.
 */
class ResultsTabListener
    extends SelectionAdapter
{
  ResultsTabListener(SqlQueryTab o)
  {
    owner = o;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.focusArea = TabId.RESULTS_TAB;
  }

  final SqlQueryTab owner;
}
