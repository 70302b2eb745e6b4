package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the panel's selected fields down, as PanelActionListener does.
 */
class PanelActionListener3 extends SelectionAdapter {

	final FieldPanel panel;

	PanelActionListener3(FieldPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.moveSelectionDown();
	}
}
