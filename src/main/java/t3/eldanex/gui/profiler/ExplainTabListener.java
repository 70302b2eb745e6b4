/*
 * Logs an analytics event when the user opens the explain-plan view: on each tab selection whose
 * control is an ExplainTab, then passes the event to the default handler.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;
import t3.utils.plan.ui.ExplainTab;

class ExplainTabListener extends SelectionAdapter {

  final QueryProfilerTab view;

  ExplainTabListener(QueryProfilerTab view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    // The item can be null when the event carries no tab; the cast assumes every item is a
    // CTabItem.
    if (null != e.item) {
      if (((CTabItem) e.item).getControl() instanceof ExplainTab) {
        Analytics.INSTANCE.logQueryProfilerOpenExplainPlan();
      }
    }

    super.widgetSelected(e);
  }
}
