/*
 * On selection, unticks every field in the field panel by calling setAllTicked(false); the field
 * order stays as it is.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelDeselectAllListener extends SelectionAdapter {

	final FieldPanel panel;

	PanelDeselectAllListener(FieldPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setAllTicked(false);
	}
}
