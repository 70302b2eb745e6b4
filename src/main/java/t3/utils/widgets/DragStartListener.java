/*
 * Records, on mouse down over the source, the press point in display coordinates and the target's
 * location at that moment into shared references. Clearing the press point on mouse up leaves null
 * to mark that no press is in progress.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

class DragStartListener extends MouseAdapter {
final AtomicReference pressPoint;
final Control source;
final AtomicReference origin;
final Control target;

DragStartListener(AtomicReference pressPoint, Control source, AtomicReference origin, Control target) {
	this.pressPoint = pressPoint;
	this.source = source;
	this.origin = origin;
	this.target = target;
}
@Override
public void mouseDown(MouseEvent e) {
	pressPoint.set(source.toDisplay(e.x, e.y));
	origin.set(target.getLocation());
}
@Override
public void mouseUp(MouseEvent e) {
	pressPoint.set(null);
}
}
