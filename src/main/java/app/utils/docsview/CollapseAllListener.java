/*
 * Selection handler that tells the panel to collapse all of its nodes, passing false as the only
 * argument.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseAllListener extends SelectionAdapter {
	final DocsView panel;
	
	CollapseAllListener(DocsView panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.collapseAll(false);
	}
}
