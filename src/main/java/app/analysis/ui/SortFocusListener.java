/*
 * Activates the owning editor when the sort box gains focus, just as the query box listener does.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class SortFocusListener extends FocusAdapter {
   final AnalysisOptionsPage page;

   SortFocusListener(AnalysisOptionsPage page) {
      this.page = page;
   }

   @Override
   public void focusGained(FocusEvent e) {
      this.page.owner.activate();
   }
}
