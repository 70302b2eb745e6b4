package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSListener extends SelectionAdapter {
	ActionSListener (final SuPanel settings) {
		this.settings = settings;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Opens the SuPanel given at construction on every selection.
		settings.open();
	}

	final SuPanel settings;
}
