/*
 * Gives the button keyboard focus on any mouse press over the control this listens to.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

class FocusOnClickListener extends MouseAdapter {
final Button button;
FocusOnClickListener(Button button) {
	this.button = button;
}
@Override
public void mouseDown(MouseEvent e) {
	button.setFocus();
}
}
