package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the panel's selected fields up when selected.
 */
class PanelActionListener2 extends SelectionAdapter {

	final FieldPanel panel;

	PanelActionListener2(FieldPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.moveSelectionUp();
	}
}
