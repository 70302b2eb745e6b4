/*
 * Reloads the host's panel by calling its load method on each selection of the bound control.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener
	extends SelectionAdapter {

	final TaskTabHost host;

	ReloadListener(TaskTabHost aHost) {
		this.host = aHost;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		host.panel.load();
	}

}
