package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The abort button of the session restore view: asks the container to stop restoring tabs.
 */
class CancelRestoreListener extends SelectionAdapter {

	final TabFolderContainer manager;

	CancelRestoreListener(TabFolderContainer manager) {
		this.manager = manager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		manager.cancelRestore();
	}
}
