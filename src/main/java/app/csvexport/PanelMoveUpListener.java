/*
 * On selection, moves the field panel's selected fields up one place by calling moveSelectionUp on
 * the panel.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelMoveUpListener extends SelectionAdapter {

	final FieldPanel panel;

	PanelMoveUpListener(FieldPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.moveSelectionUp();
	}
}
