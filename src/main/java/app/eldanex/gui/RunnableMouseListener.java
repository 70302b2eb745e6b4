/*
 * Runs the supplied action on any mouse button press over the widget; the owner composite is only
 * stored here.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunnableMouseListener extends MouseAdapter {
	final DragAndDropComposite owner;
	final Runnable action;

	RunnableMouseListener(DragAndDropComposite owner, Runnable action) {
		super();
		this.owner = owner;
		this.action = action;
	}

	public void mouseDown(MouseEvent e) {
		this.action.run();
	}
}
