/*
 * Shows the query results when the folder's result tab is selected; selecting any other item does
 * nothing.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab selection listener of tabs
 */
class ItemSelectionListener
    extends SelectionAdapter
{
  ItemSelectionListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    if (e.item == owner.resultTab)
    {
      owner.showResults();
    }
  }
  
  final SqlQueryTab owner;
}
