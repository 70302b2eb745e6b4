package app.eldanex.gui;

import t3.utils.aq.tabfolder.FocusControl;

/**
 * The View menu's hold on the main window: the window and the tab folder its entries act on.
 */
class ViewHost
{
	final AppWindow appWindow;
	final FocusControl folder;

	ViewHost(AppWindow appWindow, FocusControl folder)
	{
		this.appWindow = appWindow;
		this.folder = folder;
	}
}
