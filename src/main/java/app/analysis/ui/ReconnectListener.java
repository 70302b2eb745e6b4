/*
 * Button handler that asks the result panel to reconnect.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReconnectListener extends SelectionAdapter {
   final QueryResultPanel page;

   ReconnectListener(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.page.reconnect();
   }
}
