/*
 * On selection, moves the field panel's selected fields down by calling moveSelectionDown, the
 * same call PanelMoveDownListener makes.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelActionListener extends SelectionAdapter {

	final FieldPanel panel;

	PanelActionListener(FieldPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.moveSelectionDown();
	}
}
