/*
 * Runs the given action on every mouse button press over the control it is attached to. It does
 * not read the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunActionOnMouseDownListener extends MouseAdapter {
	final DragAndDropComposite popup;
	final Runnable action;
	
	RunActionOnMouseDownListener(DragAndDropComposite popup,Runnable action) {
		this.popup = popup;
		this.action = action;
	}
	
	public void mouseDown(MouseEvent e) {
		action.run();
	}
}
