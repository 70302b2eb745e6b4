/*
 * Decides whether a closing shell may close by asking TabCloser about each affected tab folder,
 * and clears e.doit when one refuses.
 */
package t3.utils.aq.tabfolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import app.utils.TabCloser;
import t3.utils.preferences.AppPreferences;

class ShellCloseListener extends ShellAdapter {

	final ContainerTabFolder tabFolder;

	final TabFolderContainer manager;

	ShellCloseListener(TabFolderContainer manager, ContainerTabFolder tabFolder) {
		this.manager = manager;
		this.tabFolder = tabFolder;
	}

	@Override
	public void shellClosed(ShellEvent e) {
		// A close already vetoed by another listener is not checked again.
		if (!e.doit) {
			return;
		}

		// Once a main-window close has been approved the static flag is set, and every later call
		// returns here without asking.
		if (TabFolderContainer.restoreFlag) {
			return;
		}

		if (manager.isMainWindow() && AppPreferences.getInstance().isCloseWithoutPrompt()) {
			return;
		}
		List<ContainerTabFolder> list = new ArrayList<>();
		list.add(tabFolder);
		// The main window checks its own folder first, then every other folder of every manager;
		// other windows check only their own folder.
		if (manager.isMainWindow()) {
			Iterator iterator = TabFolderContainer.getAllManagers().iterator();
			while (iterator.hasNext()) {
				TabFolderContainer mgr = (TabFolderContainer) iterator.next();
				for (ContainerTabFolder folder : (List<ContainerTabFolder>) mgr.folders) {
					if (folder != tabFolder) {
						list.add(folder);
					}
				}
			}
		}

		boolean proceed;
		for (ContainerTabFolder folder : list) {
			proceed = TabCloser.canCloseFolder(folder);
			e.doit = e.doit && proceed;
			// The first refusal vetoes the close and stops, so the remaining folders are not
			// asked.
			if (!proceed) {
				return;
			}
		}

		if (manager.isMainWindow()) {
			TabFolderContainer.restoreFlag = true;
		}
	}
}
