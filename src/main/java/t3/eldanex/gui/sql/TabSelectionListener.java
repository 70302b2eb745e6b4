/*
 * Reacts to tab changes in the SQL query tab's folder: it explains the query when the explain
 * panel is shown and logs analytics when the code panel is opened.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.TabKind;
import t3.utils.analytics.Analytics;

/**
 * Generic tab selection listener
 */
class TabSelectionListener
    extends SelectionAdapter
{
  TabSelectionListener(SqlQueryTab o)
  {
    owner = o;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Guards against having no selection; a set explainSelected flag prevents a new explain.
    if (owner.tabFolder.getSelection() != null
        && owner.tabFolder.getSelection().getControl() == owner.explainPanel
        && ! owner.explainSelected)
    {
      // explain the query when the explain panel is shown
      owner.explainQuery();
    }
    if (owner.tabFolder.getSelection() != null
        && owner.tabFolder.getSelection().getControl() == owner.codePanel)
    {
      Analytics.INSTANCE.logOpenedQueryCodeTab(
          TabKind.SQL_TAB.getTabName(), AppWindow.getInstance().getEdition());
    }
  }
  
  final SqlQueryTab owner;
}
