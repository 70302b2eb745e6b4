/*
 * Acts only when the selected item holds this ExplainTab: builds its widgets if needed, then shows
 * a planner notice postponed while the tab was hidden.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
   final ExplainTab tab;

   TabSelectionListener(ExplainTab tab) {
      this.tab = tab;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if ((e.item instanceof CTabItem) && (((CTabItem) e.item).getControl() == this.tab)) {
         this.tab.refreshPlan();
         this.tab.queuePlannerNotice();
      }
   }
}
