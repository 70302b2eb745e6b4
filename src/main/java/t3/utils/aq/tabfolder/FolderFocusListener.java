package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

/**
 * A folder that gains focus makes its container the main window's active container.
 */
class FolderFocusListener extends FocusAdapter {

	final TabFolderContainer manager;

	FolderFocusListener(TabFolderContainer manager) {
		this.manager = manager;
	}

	@Override
	public void focusGained(FocusEvent e) {
		AppWindow.getInstance().setActiveContainer(manager);
	}
}
