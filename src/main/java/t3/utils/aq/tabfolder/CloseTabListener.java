/*
 * Context-menu action that closes the tab it was built for.
 */
package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloser;

class CloseTabListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	CloseTabListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The tab is disposed only when TabCloser.canClose approves it; otherwise the selection
		// does nothing and the tab stays open.
		if (TabCloser.canClose(tab)) {
			tab.dispose();
		}
	}
}
