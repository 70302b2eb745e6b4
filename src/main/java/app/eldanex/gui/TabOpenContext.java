package app.eldanex.gui;

import app.task.AbstractTask;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;

/**
 * What a tab factory of {@link OpenTabsManager} is handed: the folder to build the tab's content
 * in, the tab item it goes into and the task it edits.
 */
class TabOpenContext {
	final OpenTabsManager manager;
	final ContainerTabItem tab;
	final ContainerTabFolder parent;
	final AbstractTask task;

	TabOpenContext(OpenTabsManager manager, ContainerTabItem tab, ContainerTabFolder parent, AbstractTask task) {
		this.manager = manager;
		this.tab = tab;
		this.parent = parent;
		this.task = task;
	}
}
