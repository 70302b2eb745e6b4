package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Remembers the tab the user clicked as the container's active tab, so the container still knows
 * it when focus is elsewhere.
 */
class TabMouseListener extends MouseAdapter {

	final TabFolderContainer manager;

	final ContainerTabFolder tabFolder;

	TabMouseListener(TabFolderContainer manager, ContainerTabFolder tabFolder) {
		this.manager = manager;
		this.tabFolder = tabFolder;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		ContainerTabItem tab = tabFolder.getTabAt(new Point(e.x, e.y));
		if (tab != null && !tab.isDisposed()) {
			manager.setActiveTab(tab);
		}
	}
}
