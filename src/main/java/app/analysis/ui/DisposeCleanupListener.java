/*
 * When the panel is disposed, disposes the panel's font as well, skipping it when the font field
 * is null.
 */
package app.analysis.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DisposeCleanupListener implements DisposeListener {
   final QueryResultPanel page;

   DisposeCleanupListener(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public void widgetDisposed(DisposeEvent e) {
      if (this.page.font != null) {
         this.page.font.dispose();
      }

   }
}
