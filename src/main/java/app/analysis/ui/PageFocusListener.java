/*
 * Activates the panel's controller whenever the listened widget gains focus.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PageFocusListener extends FocusAdapter {
   final QueryResultPanel page;

   PageFocusListener(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public void focusGained(FocusEvent e) {
      this.page.controller.activate();
   }
}
