/*
 * Selection listener that calls activate on the page's own owner field whenever a widget it is
 * attached to is selected, so selecting a control also activates that owner.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerSelectionAdapter extends SelectionAdapter {
   final AnalysisOptionsPage owner;

   ControllerSelectionAdapter(AnalysisOptionsPage page) {
      this.owner = page;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.owner.owner.activate();
   }
}
