package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.aq.tabfolder.ContainerTabFolder;

/**
 * The View menu's hold on the main window: the window and the tab folder its entries act on.
 */
class ViewHost
{
	final AppWindow appWindow;
	final ContainerTabFolder folder;

	ViewHost(AppWindow appWindow, ContainerTabFolder folder)
	{
		this.appWindow = appWindow;
		this.folder = folder;
	}

	/**
	 * Enables or disables every item of the menu but the given ones, which keep their state.
	 */
	static void setMenuEnabled(Menu menu, boolean enabled, MenuItem[] except)
	{
		List<MenuItem> kept = Arrays.asList(except);
		for (MenuItem item : menu.getItems())
		{
			if (!kept.contains(item))
				item.setEnabled(enabled);
		}
	}

	/**
	 * Enables every item of the menu again once it is hidden: the states set while it was shown
	 * are recomputed at the next show, and a disabled item would not answer its accelerator.
	 */
	static void resetMenu(Menu menu)
	{
		setMenuEnabled(menu, true, new MenuItem[0]);
	}
}
