package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tab menu: moves the tab to the first place of its folder.
 */
class MoveTabToFrontListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	MoveTabToFrontListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.manager.moveTab(tab, tab.getFolder(), 0);
	}
}
