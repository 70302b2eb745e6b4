/*
 * Focus listener that calls activate on the owning AnalysisEditor whenever a widget it is attached
 * to gains focus.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ControllerFocusAdapter extends FocusAdapter {
   final AnalysisEditor owner;

   ControllerFocusAdapter(AnalysisEditor owner) {
      this.owner = owner;
   }

   @Override
   public void focusGained(FocusEvent event) {
      this.owner.activate();
   }
}
