package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSListener extends SelectionAdapter {
	ActionSListener (final FilteredConnectionTree settings) {
		this.settings = settings;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Opens the FilteredConnectionTree given at construction on every selection.
		settings.open();
	}

	final FilteredConnectionTree settings;
}
