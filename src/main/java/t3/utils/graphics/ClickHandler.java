/*
 * Routes mouse clicks on the plan view to the canvas: a right-button press opens the context menu,
 * and a left-button double-click activates whatever sits at the clicked point.
 */
package t3.utils.graphics;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class ClickHandler extends MouseAdapter {
	final Composite parentComposite;
	final PlanCanvas canvas;
	
	ClickHandler(PlanCanvas canvas, Composite parentComposite) {
		this.canvas = canvas;
		this.parentComposite = parentComposite;
	}
	
	@Override
	public void mouseDown(final MouseEvent e) {
		// right mouse button
		if (e.button == 3) {
			// The point goes to display coordinates and back into the parent composite's
			// coordinates, so the canvas gets positions relative to that composite.
			Point pos = parentComposite.toControl(parentComposite.toDisplay(e.x, e.y));
			canvas.showContextMenu(pos.x, pos.y);
		}

	}

	@Override
	public void mouseDoubleClick(final MouseEvent e) {
		// left mouse button
		if (e.button == 1) {
			Point pos = parentComposite.toControl(parentComposite.toDisplay(e.x, e.y));
			canvas.activateAt(pos.x, pos.y);
		}
	}
}
