/*
 * On selection, ticks only the fields currently selected in the field panel by calling
 * setSelectionTicked(true) on the panel.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelTickSelectionListener extends SelectionAdapter {

	final FieldPanel panel;

	PanelTickSelectionListener(FieldPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setSelectionTicked(true);
	}

}
