/*
 * The main window's menu bar: createMenuBar builds six cascades, File to Help, and each create
 * method fills its cascade with push items. Their listeners get this controller, the connection
 * tree or a view host. View and Document entries that act on documents go through addDocumentItem,
 * and several entries take accelerators from the shortcut registry's table. The constructor reads
 * the tab manager and connection tree from the window once and keeps them, so the window must
 * already hold both when the controller is built.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.schedule.ui.TaskType;
import app.utils.ApplicationLinks;
import app.utils.docsview.DocsView;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.aq.tabfolder.ContainerTabItem;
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
	final ConnectionTree tree;

	MainController(AppWindow appWindow, Shell shell)
	{
		this.appWindow = appWindow;
		// control and view both hold the same shell; the document entries pass control to
		// getDocsView when they look up the view.
		this.control = shell;
		this.view = shell;
		this.tabFolder = appWindow.getTabManager();
		this.tree = appWindow.getConnectionTree();
	}

	/**
	 * The cascades show left to right in call order; the bar is returned but nothing here sets it
	 * as the shell's menu bar.
	 */
	Menu createMenuBar()
	{
		Menu bar = new Menu(appWindow.getShell(), SWT.BAR);
		createFileMenu(addCascade(bar, "&File"));
		createEditMenu(addCascade(bar, "&Edit"));
		createViewMenu(addCascade(bar, "&View"));
		createDatabaseMenu(addCascade(bar, "&Database"));
		createDocumentMenu(addCascade(bar, "&Document"));
		createHelpMenu(addCascade(bar, "&Help"));
		return bar;
	}

	/**
	 * The "&" in the text marks the mnemonic letter; the empty drop-down is returned for the
	 * caller to fill.
	 */
	private Menu addCascade(Menu bar, String text)
	{
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(bar);
		item.setMenu(menu);
		return menu;
	}

	/**
	 * Entries that need a shortcut get it afterwards through ShortcutBinder, bound to a command
	 * id.
	 */
	private AcceleratorMenuItem addItem(Menu menu, String text)
	{
		AcceleratorMenuItem item = new AcceleratorMenuItem(menu, SWT.PUSH);
		item.setText(text);
		return item;
	}

	private void createFileMenu(Menu menu)
	{
		addItem(menu, "&Close Tab").addSelectionListener(new HostCloseListener(this));
		// This entry's listener gets the connection tree rather than the controller.
		addItem(menu, "Close &All Tabs").addSelectionListener(new AppWindowActionListener(tree));
		addItem(menu, "&Save GridFS File...").addSelectionListener(new EditorSaveListener(this));
		// The separator sets Exit apart from the tab and file entries above it.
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
		// The accelerator comes from the registry's current shortcut table for this command id
		// rather than being fixed here.
		ShortcutBinder.bindAccelerator(toggleToolbar, CommandId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, ShortcutRegistry.INSTANCE.getShortcutTable());
		addItem(menu, "Show &Sidebar").addSelectionListener(new ShowPanelListener(this));
		AcceleratorMenuItem previousTab = addItem(menu, "Previous &Tab");
		previousTab.addSelectionListener(new FocusTraversalListener(this));
		ShortcutBinder.bindAccelerator(previousTab, CommandId.MAIN_MENU_VIEW_PREVIOUS_TAB, ShortcutRegistry.INSTANCE.getShortcutTable());
		AcceleratorMenuItem nextTab = addItem(menu, "&Next Tab");
		nextTab.addSelectionListener(new FocusTraverseAction(this));
		ShortcutBinder.bindAccelerator(nextTab, CommandId.MAIN_MENU_VIEW_NEXT_TAB, ShortcutRegistry.INSTANCE.getShortcutTable());
		AcceleratorMenuItem closeTabNoPrompt = addItem(menu, "Close Tab &Without Prompt");
		// The tab is looked up when the entry is picked, and true is passed to close it without a
		// prompt, as the entry's text says; with no active tab, or one already disposed, nothing
		// happens.
		closeTabNoPrompt.addListener(SWT.Selection, event -> {
			ContainerTabItem tab = appWindow.getActiveContainer().getActiveTabItem();
			if (tab != null && !tab.isDisposed())
				tab.close(true);
		});
		ShortcutBinder.bindAccelerator(closeTabNoPrompt, CommandId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, ShortcutRegistry.INSTANCE.getShortcutTable());
		ShortcutBinder.bindAccelerator(addDocumentItem(menu, "T&ree View", DocsView::showTreeView), CommandId.MAIN_MENU_VIEW_ENABLE_TREE_VIEW, ShortcutRegistry.INSTANCE.getShortcutTable());
		ShortcutBinder.bindAccelerator(addDocumentItem(menu, "T&able View", DocsView::showTableView), CommandId.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW, ShortcutRegistry.INSTANCE.getShortcutTable());
		ShortcutBinder.bindAccelerator(addDocumentItem(menu, "&JSON View", DocsView::showJsonView), CommandId.MAIN_MENU_VIEW_ENABLE_JSON_VIEW, ShortcutRegistry.INSTANCE.getShortcutTable());
		// The active folder is read once, while the menu is built, so the view host keeps the
		// folder that was active then.
		addItem(menu, "&Full Screen").addSelectionListener(
				new ToggleFullScreenListener(new ViewHost(appWindow, tabFolder.getActiveFolder())));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "&Minimize").addSelectionListener(new MinimizeWindowListener(this));
	}

	/**
	 * The entries on the node selected in the connection tree, and the validator of the active
	 * collection tab.
	 */
	private void createDatabaseMenu(Menu menu)
	{
		// Disconnect and Refresh act through the connection tree; Export gets the controller and
		// the export task type.
		addItem(menu, "&Disconnect").addSelectionListener(new ControllerDisconnectListener(tree));
		addItem(menu, "&Refresh").addSelectionListener(new ControllerRefreshListener(tree));
		addItem(menu, "&Export...").addSelectionListener(new ExportSelectionListener(this, TaskType.EXPORT));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "&Validator...").addSelectionListener(new ValidatorMenuListener(this));
	}

	/**
	 * The entries on the documents view of the active tab; DocumentMenuListener sets their states,
	 * texts and shortcuts for the selection each time the menu opens.
	 */
	private void createDocumentMenu(Menu menu)
	{
		AcceleratorMenuItem viewDocument = addItem(menu, "&View Document");
		viewDocument.addSelectionListener(new OpenDocumentListener(this));
		AcceleratorMenuItem editDocument = addDocumentItem(menu, "Edit &Document...", DocsView::editDocument);
		// With several documents selected, all of them are removed; otherwise only the one under
		// the selection.
		AcceleratorMenuItem removeDocument = addDocumentItem(menu, "De&lete Document", view -> {
			if (view.getFieldContext().isMultiDocument())
				view.removeDocuments();
			else
				view.removeDocument();
		});
		new MenuItem(menu, SWT.SEPARATOR);
		// Inside an array, an element has no name, so a value is inserted instead of a field
		// added.
		AcceleratorMenuItem addField = addDocumentItem(menu, "&Add Field/Value...", view -> {
			if (view.getFieldContext().isArrayElement())
				view.insertValue();
			else
				view.addField();
		});
		AcceleratorMenuItem renameField = addDocumentItem(menu, "&Rename Field...", DocsView::renameField);
		// On the placeholder for a new value, a value is inserted; any other field has its
		// existing value edited.
		AcceleratorMenuItem editValue = addDocumentItem(menu, "&Edit Value / Type...", view -> {
			if (view.getFieldContext().isNewValue())
				view.insertValue();
			else
				view.editValue();
		});
		AcceleratorMenuItem removeField = addDocumentItem(menu, "Re&move Field", DocsView::removeField);
		// The view host here also holds the folder that was active at build time; the items are
		// handed over so the listener can update them when the menu opens.
		menu.addMenuListener(new DocumentMenuListener(new ViewHost(appWindow, tabFolder.getActiveFolder()), menu, removeDocument,
				removeField, editDocument, viewDocument, addField, renameField, editValue));
	}

	/**
	 * Adds an entry that runs the action on the documents view of the active tab; with no such
	 * view the entry does nothing.
	 */
	private AcceleratorMenuItem addDocumentItem(Menu menu, String text, Consumer<DocsView> action)
	{
		AcceleratorMenuItem item = addItem(menu, text);
		// The view is looked up at each pick, not at build time, so the entry acts on whichever
		// tab is active then.
		item.addListener(SWT.Selection, event -> {
			DocsView view = appWindow.getDocsView(control);
			if (view != null)
				action.accept(view);
		});
		return item;
	}

	private void createHelpMenu(Menu menu)
	{
		addItem(menu, "&Help").addSelectionListener(new AppWindowActionAdapter(this));
		addItem(menu, "&Getting Started").addSelectionListener(new LaunchLinkAdapter(this, ApplicationLinks.GETTING_STARTED));
		addItem(menu, "What's &New").addSelectionListener(new WhatsNewListener(this));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "My &License...").addSelectionListener(new LicenseDialogAdapter(this));
		// Built directly rather than through addItem so that the item itself can be handed to its
		// action.
		AcceleratorMenuItem updateItem = new AcceleratorMenuItem(menu, SWT.PUSH);
		updateItem.setText("Check for &Updates...");
		updateItem.addSelectionListener(new ManualUpdateCheckAction(this, updateItem));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "&Settings...").addSelectionListener(new SettingsDialogListener(this));
		addItem(menu, "&About").addSelectionListener(new AboutDialogListener(this));
	}
}
