package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.custom.CTabItem;

import app.utils.TabCloser;

/**
 * Tab menu: closes the tabs right of the tab that agree to close.
 */
class CloseRightTabsListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	CloseRightTabsListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (CTabItem item : TabCloser.getRightTabs(tab)) {
			if (TabCloser.canClose(item)) {
				item.dispose();
			}
		}
	}
}
