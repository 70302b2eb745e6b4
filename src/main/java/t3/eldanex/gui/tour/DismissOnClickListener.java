package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 *  Listens outside the popup if the user clicks on it.
 */
class DismissOnClickListener extends MouseAdapter {
  final HighlightPopup mouseGuard;
  
  
  DismissOnClickListener( HighlightPopup mouseGuard ) { 
    this.mouseGuard = mouseGuard; 
  }
  
  
  
  /**
   * Any mouse press runs the guard's onDismiss callback.
   */
  public void mouseDown(MouseEvent event) { mouseGuard.onDismiss.run(); }
}
