package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.SWT;

/**
 * Tab menu: moves the tab into a new folder below its folder (a horizontal split line).
 */
class SplitHorizontalListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	SplitHorizontalListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.manager.splitTab(tab, SWT.VERTICAL);
	}
}
