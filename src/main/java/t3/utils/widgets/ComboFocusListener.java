/*
 * Gives the stored combo keyboard focus whenever a mouse button is pressed over the widget this
 * listener is added to.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Combo;

class ComboFocusListener
  extends MouseAdapter
{
  final Combo combo;

  ComboFocusListener(Combo combo)
  {
    this.combo = combo;
  }

  public void mouseDown(MouseEvent e)
  {
    this.combo.setFocus();
  }
}
