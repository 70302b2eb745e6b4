package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab menu: moves the tab into a window of its own.
 */
class UndockTabListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	UndockTabListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.manager.detachTab(tab, null);
	}
}
