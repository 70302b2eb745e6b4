package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the session when another tab of a restored folder is selected.
 */
class RestoredTabSelectionListener extends SelectionAdapter {

	final TabFolderContainer manager;

	RestoredTabSelectionListener(TabFolderContainer manager) {
		this.manager = manager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.item instanceof ContainerTabItem) {
			manager.onTabChanged((ContainerTabItem) e.item);
		}
	}
}
