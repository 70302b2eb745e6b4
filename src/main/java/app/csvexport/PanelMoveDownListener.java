/*
 * On selection, moves the field panel's selected fields down one place by calling
 * moveSelectionDown on the panel.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelMoveDownListener extends SelectionAdapter {

	final FieldPanel panel;

	PanelMoveDownListener(FieldPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.moveSelectionDown();
	}
}
