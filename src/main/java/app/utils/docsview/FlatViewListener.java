/*
 * Selection handler that asks the panel to show its flat view, passing false as the only argument.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlatViewListener extends SelectionAdapter {
	final DocsView panel;
	
	FlatViewListener(DocsView panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.showFlatView(false);
	}
}
