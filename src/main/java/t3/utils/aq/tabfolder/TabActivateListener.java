package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class TabActivateListener extends SelectionAdapter {

	final Shell shell;
	final TabFolderContainer manager;

	TabActivateListener(TabFolderContainer manager, Shell shell) {
		this.manager = manager;
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Assumes this listener is only registered on ContainerTabFolder folders.
		ContainerTabFolder tabFolder = (ContainerTabFolder) e.widget;
		// Only folders in this listener's shell are moved to the front of the
		// most-recently-selected list.
		if (tabFolder.getShell() == shell) {
			manager.deprecatedFolders.remove(tabFolder);
			manager.deprecatedFolders.add(0, tabFolder);
		}
		// The selected content runs the work it queued while it was not on screen.
		if (tabFolder.getSelectedTab() != null && tabFolder.getSelectedTab().getContent() != null) {
			tabFolder.getSelectedTab().getContent().onActivated();
		}
		manager.saveCurrentState();
	}
}
