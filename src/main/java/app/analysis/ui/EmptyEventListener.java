/*
 * Listener that accepts any event and does nothing with it.
 */
package app.analysis.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EmptyEventListener implements Listener {
   final QueryResultPanel page;

   EmptyEventListener(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public void handleEvent(Event event) {
   }
}
