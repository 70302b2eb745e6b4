/*
 * Disposes the help popup's shell as soon as it loses focus, so clicking elsewhere closes it.
 */
package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PopupFocusLostListener extends FocusAdapter {
   final ArrayIndexHelpPopup popup;

   PopupFocusLostListener(ArrayIndexHelpPopup popup) {
      this.popup = popup;
   }

   @Override
   public void focusLost(FocusEvent e) {
      this.popup.shell.dispose();
   }
}
