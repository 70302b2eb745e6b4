/*
 * Mouse listener that starts the panel's reconnect flow on a double click; the returned future is
 * ignored.
 */
package app.analysis.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ReconnectMouseAdapter extends MouseAdapter {
   final QueryResultPanel panel;

   ReconnectMouseAdapter(QueryResultPanel panel) {
      this.panel = panel;
   }

   @Override
   public void mouseDoubleClick(MouseEvent event) {
      this.panel.reconnect();
   }
}
