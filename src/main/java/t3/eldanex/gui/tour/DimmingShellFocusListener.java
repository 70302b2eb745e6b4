/*
 * Forwards focus on the dimming guard shell to the guard's focusAction, which runs each time that
 * shell gains focus.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class DimmingShellFocusListener extends FocusAdapter {
  final FocusGuard focusGuard;
  
  DimmingShellFocusListener(FocusGuard focusGuard) {
    this.focusGuard = focusGuard;
  }
  
  
  @Override
  public void focusGained(FocusEvent event) {
    focusGuard.focusAction.run();
  }

}
