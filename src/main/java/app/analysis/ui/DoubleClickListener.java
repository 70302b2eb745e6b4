/*
 * Opens exploration of the current selection on double-click once a query result exists. A
 * double-click whose time equals the time of the last stored key or mouse event is ignored, so
 * that input does not start exploration.
 */
package app.analysis.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
   final QueryResultPanel page;

   DoubleClickListener(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public void mouseDoubleClick(MouseEvent e) {
      if (this.page.queryResult != null) {
         if (this.page.lastKeyEvent != null && this.page.lastKeyEvent.time == e.time) {
            return;
         }

         if (this.page.lastMouseEvent != null && this.page.lastMouseEvent.time == e.time) {
            return;
         }

         this.page.exploreSelection();
      }
   }
}
