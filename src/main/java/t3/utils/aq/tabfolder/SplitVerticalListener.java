package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.SWT;

/**
 * Tab menu: moves the tab into a new folder beside its folder (a vertical split line).
 */
class SplitVerticalListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	SplitVerticalListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.manager.splitTab(tab, SWT.HORIZONTAL);
	}
}
