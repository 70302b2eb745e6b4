/*
 * When the results area gains focus, makes the tab's shell the application window's active shell
 * and records the results tab as the focus area.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class ResultsFocusListener
    extends FocusAdapter
{
  ResultsFocusListener(SqlQueryTab o)
  {
    owner = o;
  }

  @Override
  public void focusGained(FocusEvent focusEvent)
  {
    owner.appWindow.setActiveShell(owner.getShell());
    owner.focusArea = TabId.RESULTS_TAB;
  }

  final SqlQueryTab owner;
}
