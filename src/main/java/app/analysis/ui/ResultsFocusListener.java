/*
 * Activates the panel's controller whenever the results widget it listens to gains focus.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ResultsFocusListener extends FocusAdapter {
   final QueryResultPanel page;

   ResultsFocusListener(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public void focusGained(FocusEvent e) {
      this.page.controller.activate();
   }
}
