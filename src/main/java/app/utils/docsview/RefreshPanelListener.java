/*
 * Selection handler for the live collection view that first activates the panel and then reloads
 * it, passing false.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

 class RefreshPanelListener extends SelectionAdapter {
	final LiveCollectionView panel;
	
	RefreshPanelListener(LiveCollectionView panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.activate();
		panel.reload(false);
	}
}
