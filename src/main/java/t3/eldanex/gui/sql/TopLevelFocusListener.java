package t3.eldanex.gui.sql;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

/**
 * Marks the top-level tab as the focus area when it gains focus
 */
class TopLevelFocusListener
    extends FocusAdapter
{
  TopLevelFocusListener(SqlQueryTab o)
  {
    owner = o;
  }

  @Override
  public void focusGained(FocusEvent focusEvent)
  {
    // The focus area is recorded before onTopLevelFocus runs, so the callback can see the
    // top-level tab.
    owner.focusArea = TabId.TOP_LEVEL_TAB;
    owner.onTopLevelFocus();
  }

  final SqlQueryTab owner;
}
