/*
 * Toolbar listener that reruns the tab's current query with execution statistics, replacing a
 * planner-only explain with a full one.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.plan.ExplainOptions;

class RunFullExplainListener extends SelectionAdapter {
   final ExplainTab tab;

   RunFullExplainListener(ExplainTab tab) {
      this.tab = tab;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.tab.explain(this.tab.query, ExplainOptions.EXECUTION_STATS);
   }
}
