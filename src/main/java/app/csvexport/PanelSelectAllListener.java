/*
 * On selection, ticks every field in the field panel by calling setAllTicked(true); the field
 * order stays as it is.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectAllListener extends SelectionAdapter {

	final FieldPanel panel;

	PanelSelectAllListener(FieldPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setAllTicked(true);
	}

}
