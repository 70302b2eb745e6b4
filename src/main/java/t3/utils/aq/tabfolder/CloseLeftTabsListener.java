package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.custom.CTabItem;

import app.utils.TabCloser;

/**
 * Tab menu: closes the tabs left of the tab that agree to close.
 */
class CloseLeftTabsListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	CloseLeftTabsListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (CTabItem item : TabCloser.getLeftTabs(tab)) {
			if (TabCloser.canClose(item)) {
				item.dispose();
			}
		}
	}
}
