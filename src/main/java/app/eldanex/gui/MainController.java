package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.utils.ApplicationLinks;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutRegistry;

/**
 * The main window's menu bar: builds the menus and hands itself to their listeners, which reach
 * the window through {@link #appWindow}.
 */
class MainController
{
	final AppWindow appWindow;
	/** The control the menus act on: the main window's shell. */
	final Control control;
	/** The control whose shell the licence dialog opens on. */
	final Control view;
	/** The main tab folder, whose active tab the tab menu entries act on. */
	final TabFolderContainer tabFolder;
	/** The sidebar's connection tree, whose selection the export entries act on. */
	final MainController2 tree;

	MainController(AppWindow appWindow, Shell shell)
	{
		this.appWindow = appWindow;
		this.control = shell;
		this.view = shell;
		this.tabFolder = appWindow.getTabManager();
		this.tree = appWindow.getConnectionTree();
	}

	Menu createMenuBar()
	{
		Menu bar = new Menu(appWindow.getShell(), SWT.BAR);
		createFileMenu(addCascade(bar, "&File"));
		createEditMenu(addCascade(bar, "&Edit"));
		createViewMenu(addCascade(bar, "&View"));
		createHelpMenu(addCascade(bar, "&Help"));
		return bar;
	}

	private Menu addCascade(Menu bar, String text)
	{
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(bar);
		item.setMenu(menu);
		return menu;
	}

	private AcceleratorMenuItem addItem(Menu menu, String text)
	{
		AcceleratorMenuItem item = new AcceleratorMenuItem(menu, SWT.PUSH);
		item.setText(text);
		return item;
	}

	private void createFileMenu(Menu menu)
	{
		addItem(menu, "&Close Tab").addSelectionListener(new HostCloseListener(this));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "E&xit").addSelectionListener(new CloseWindowListener(this));
	}

	private void createEditMenu(Menu menu)
	{
		addItem(menu, "&Preferences...").addSelectionListener(new ShowOptionsListener(this));
	}

	private void createViewMenu(Menu menu)
	{
		addItem(menu, "&Refresh").addSelectionListener(new AppWindowRefreshAction(this));
		AcceleratorMenuItem toggleToolbar = addItem(menu, "Toggle &Toolbar");
		toggleToolbar.addSelectionListener(new ToggleToolbarListener(this));
		ShortcutBinder.bindAccelerator(toggleToolbar, CommandId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, ShortcutRegistry.INSTANCE.getShortcutTable());
		addItem(menu, "Show &Sidebar").addSelectionListener(new ShowPanelListener(this));
		AcceleratorMenuItem previousTab = addItem(menu, "Previous &Tab");
		previousTab.addSelectionListener(new FocusTraversalListener(this));
		ShortcutBinder.bindAccelerator(previousTab, CommandId.MAIN_MENU_VIEW_PREVIOUS_TAB, ShortcutRegistry.INSTANCE.getShortcutTable());
		addItem(menu, "&Full Screen").addSelectionListener(
				new ToggleFullScreenListener(new ViewHost(appWindow, tabFolder.getActiveFolder())));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "&Minimize").addSelectionListener(new MinimizeWindowListener(this));
	}

	private void createHelpMenu(Menu menu)
	{
		addItem(menu, "&Help").addSelectionListener(new AppWindowActionAdapter(this));
		addItem(menu, "&Getting Started").addSelectionListener(new LaunchLinkAdapter(this, ApplicationLinks.GETTING_STARTED));
		addItem(menu, "What's &New").addSelectionListener(new AppWindowNvAction(this));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "My &License...").addSelectionListener(new LicenseDialogAdapter(this));
		AcceleratorMenuItem updateItem = new AcceleratorMenuItem(menu, SWT.PUSH);
		updateItem.setText("Check for &Updates...");
		updateItem.addSelectionListener(new ManualUpdateCheckAction(this, updateItem));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "&Settings...").addSelectionListener(new ShowAboutListener(this));
		addItem(menu, "&About").addSelectionListener(new AboutDialogListener(this));
	}
}
