package t3.utils.plan.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the original JSON document of the tab's explain result when the "View JSON" toolbar item
 * is pressed.
 */
class ViewJsonListener extends SelectionAdapter {
   final ExplainTab tab;

   ViewJsonListener(ExplainTab tab) {
      this.tab = tab;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.tab.openResult();
   }
}
