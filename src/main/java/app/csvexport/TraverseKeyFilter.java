package app.csvexport;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TraverseKeyFilter implements Listener {

	final FieldPanel panel;

	TraverseKeyFilter(FieldPanel panel) {
		this.panel = panel;
	}

	// clears the 0x20 flag of the event detail
	@Override
	public void handleEvent(Event event) {
		// ANDing with the complement leaves every other detail bit unchanged.
		event.detail &= ~0x20;
	}

}
