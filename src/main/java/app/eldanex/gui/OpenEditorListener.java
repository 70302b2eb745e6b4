/*
 * Asks the application window to open the editor each time the attached widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenEditorListener extends SelectionAdapter {
	final ControllerHost host;

	OpenEditorListener(ControllerHost host) {
		this.host = host;
	}

	public void widgetSelected(SelectionEvent e) {
		host.appWindow.openEditor();
	}
}
