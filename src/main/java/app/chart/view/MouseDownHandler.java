/*
 * Turns each mouse press on the control it is added to into an activate call on the given
 * delegate.
 */
package app.chart.view;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownHandler extends MouseAdapter {

	final ChoiceDelegate listener;
	final InspectorPanel owner;

	MouseDownHandler(InspectorPanel panel, ChoiceDelegate listener) {
		this.owner = panel;
		this.listener = listener;
	}

	@Override
	public void mouseDown(MouseEvent event) {
		this.listener.activate();
	}
}
