/*
 * Selection handler that asks the panel to refresh its results; it keeps no state between clicks.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
	final DocsView panel;
	
	RefreshListener(DocsView panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.refreshResults();
	}
}
