package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Gaining focus in the document limit activates the owning editor.
 */
class LimitFocusListener extends FocusAdapter {
   final AnalysisOptionsPage page;

   LimitFocusListener(AnalysisOptionsPage page) {
      this.page = page;
   }

   @Override
   public void focusGained(FocusEvent e) {
      this.page.owner.activate();
   }
}
