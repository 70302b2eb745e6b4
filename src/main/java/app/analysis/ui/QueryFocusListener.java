/*
 * Activates the owning editor when the query box gains focus, just as the sort box listener does.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class QueryFocusListener extends FocusAdapter {
   final AnalysisOptionsPage page;

   QueryFocusListener(AnalysisOptionsPage page) {
      this.page = page;
   }

   @Override
   public void focusGained(FocusEvent e) {
      this.page.owner.activate();
   }
}
