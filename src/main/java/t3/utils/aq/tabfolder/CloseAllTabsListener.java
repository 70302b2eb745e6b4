package t3.utils.aq.tabfolder;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloser;

/**
 * Tab menu: closes every tab of the folder that agrees to close.
 */
class CloseAllTabsListener extends SelectionAdapter {

	final TabMenuListener menuListener;

	CloseAllTabsListener(TabMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (CTabItem item : menuListener.tabFolder.getItems()) {
			if (TabCloser.canClose(item)) {
				item.dispose();
			}
		}
	}
}
