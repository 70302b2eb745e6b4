/*
 * Context-menu action that, when selected, passes the tab it was built for to
 * TabCloser.closeOthers; TabMenuListener creates one each time it opens a menu.
 */
package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloser;

class CloseOtherTabsListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	CloseOtherTabsListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		TabCloser.closeOthers(tab);
	}
}
