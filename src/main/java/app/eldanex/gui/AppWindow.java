package app.eldanex.gui;

import app.utils.CloseEvent;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.eldanex.gui.intellishell.script.IntelliShellScriptTab;
import t3.eldanex.gui.shell.ScriptEditor;
import app.utils.connman.model.ServerDescription;
import t3.utils.widgets.ColorProvider;
import java.util.function.Supplier;
import t3.utils.codegen.CodeGenerators;
import t3.eldanex.gui.bookmarks.BookmarkTab;
import t3.eldanex.gui.bookmarks.BookmarkedEditor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import eldanex.gui.events.ConnectionObserver;
import eldanex.gui.sharing.SidebarComposite;
import t3.common.license.LicenseNotifier;
import t3.common.license2.LicenseManager;
import t3.eldanex.gui.banner.BannerStrip;
import t3.eldanex.gui.banner.SettingsRegistry;
import t3.eldanex.gui.welcome.WelcomeTabSelector;
import t3.eldanex.gui.tabs.CollectionStatsTab;
import t3.eldanex.gui.tabs.AbstractStatsTab;
import com.mongodb.MongoException;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;
import eldanex.gui.validation.AddCollectionDialog;
import eldanex.gui.validation.EditValidatorDialog;
import eldanex.gui.validation.ValidatorOptions;
import org.bson.BsonDocument;
import org.bson.Document;
import app.utils.DocumentUtils;
import t3.eldanex.gui.tabs.AllCollectionStatsTab;
import t3.eldanex.gui.tabs.DatabaseStatsTab;
import t3.eldanex.gui.tabs.ServerBuildInfoTab;
import app.utils.docsview.CurrentOpsTab;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.state.SavedState;
import t3.utils.state.SessionManager;
import t3.utils.state.StateSection;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.StatefulFactoryRegistry;
import t3.utils.state.TabContext;
import app.schedule.ui.LocalTaskPage;
import app.schedule.ui.NewTaskDialog;
import app.schedule.ui.TaskType;
import app.history.ui.CollectionHistoryTab;
import t3.purge.HistoryCleaner;
import app.utils.AppCommand;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.Feature;
import app.command.CommandException;
import app.command.MongoShell;
import app.utils.connman.ConnectionStringCodec;
import t3.utils.exec.ShellResolver;
import app.command.ToolProcess;
import app.utils.NamedThread;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import app.utils.connman.Connection2;
import app.utils.connman.SqlConnectionManager;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;
import app.utils.connman.OpenConnection;
import app.utils.connman.ViewInfo;
import t3.eldanex.gui.scripts.ScriptJob;
import t3.eldanex.gui.scripts.ScriptJobUnit;
import app.utils.connman.ConnectionInfoBase;
import t3.eldanex.gui.migration.MigrationToSqlTab2;
import t3.eldanex.gui.migration2.MigrationFromSqlTab;
import t3.eldanex.gui.reschema.ReschemaTab;
import t3.eldanex.gui.search.SearchTab;
import t3.eldanex.gui.aggregation.AggregationHost;
import t3.eldanex.gui.mapreduce.MapReduceEditor;
import t3.eldanex.gui.profiler.QueryProfilerTab;
import t3.eldanex.gui.roles.RoleManagerPanel;
import t3.eldanex.gui.roles.UserRolesDialog;
import t3.utils.permission.Role;
import t3.utils.auth.AuthManager;
import t3.utils.export.ui2.CollectionImportTab;
import t3.utils.export.ui2.CsvImportTab;
import t3.utils.export.ui2.JsonImportTab;
import t3.utils.export.sqlimport.SqlImportTab2;
import t3.utils.export.ExportScope;
import t3.utils.export.ExportFormat;
import t3.utils.export.items.ExportItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.export.importunit.DcsUnit;
import app.compare2.ComparisonRunner;
import app.compare2.ComparisonSet;
import app.task.DataCompareSyncTask;
import app.task.DataMaskingTask;
import app.task.ExportTask;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.sql.SqlQueryTab;
import app.utils.ApplicationLinks;
import app.utils.TabCloser;
import app.utils.TitledTab;
import app.utils.WindowState;
import app.utils.AppDataLocations;
import app.utils.XStreamSerializer;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.diagnostics.DialogLauncher;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.RenewalReminderDialog;
import vault.store.StoreException;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationsView;
import t3.utils.online.updates.UpdateManager;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.TaskService;
import app.utils.docsview.DocumentHandle;
import t3.utils.collectionview.FindPanelHost;
import app.utils.connman.ConnectionManager;
import app.utils.connman.LocalConnectionManager;
import t3.eldanex.mongodb.app.AppDataStore;
import t3.utils.dataio.DefaultImportServices;
import t3.utils.export.ExportJob;
import t3.utils.export.ImportJob;
import t3.utils.dataio.ImportExportService;
import org.apache.commons.math3.util.Pair;
import t3.utils.nodes.CollectionNode;

/**
 * The main window: toolbar, banner strip, sidebar with the connection tree, the main tab folder,
 * status bar and menu bar. There is one per program run, reachable through {@link #getInstance()}.
 */
public class AppWindow implements Stateful, t3.eldanex.mongodb.app.MongoApp
{
	private static AppWindow instance;
	private static final String WINDOW_STATE_KEY = "mainWindow";
	/** The version that last ran, kept with the window state (see showNewsAfterUpdate). */
	private static final String VERSION_KEY = "lastVersion";
	/** The file of the saved session: the main tab folder's layout and tabs. */
	private static final String SESSION_FILE = "session.xml";
	/** The tab type of the schema explorer. */
	private static final String SCHEMA_TAB_TYPE = "AnalysisTab";

	private final AppWindowFactory factory;
	final Shell shell;
	private final ActiveShellTracker shellTracker = new ActiveShellTracker();
	private BannerStrip bannerStrip;
	private SashForm body;
	private SidebarComposite sidebar;
	private PrimaryTabFolderContainer tabManager;
	/** Set by {@link ConnectionTree#create} when the sidebar builds the connection tree. */
	ConnectionTree connectionTree;
	private TabFolderContainer activeContainer;
	private Label statusBar;
	private ConnectionManager connectionManager;
	private boolean opened;
	private boolean closing;
	private boolean shuttingDown;
	private boolean popupClosing;
	/** Whether the selected tab shows an editor inside a task tab (see {@link #setTabState}). */
	private boolean editorTabActive;
	private Shell boundShell;
	private final List<Runnable> changeListeners = new ArrayList<>();
	private final List<ConnectionObserver> connectionObservers = new CopyOnWriteArrayList<>();
	private ImportExportService importExportService;
	private ComparisonRunner comparisonRunner;
	private WindowContext windowContext;
	private final List<String> errorLog = new CopyOnWriteArrayList<>();
	private final AppDataStore dataStore = new AppDataStore(this);
	private final WindowLifecycle lifecycle = new WindowLifecycle(this);

	/**
	 * Built by {@link AppWindowFactory}; the main window takes nothing from the context.
	 */
	public AppWindow(AppWindowFactory factory, TabContext tabContext)
	{
		this.factory = factory;
		instance = this;
		shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
		shell.setText(AppInfo.getName());
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		shell.setLayout(layout);
		shell.addShellListener(new CloseConfirmListener(this));
		shell.addShellListener(shellTracker);
		// The window closes as its shell goes away, before its tabs go (they are not saved again once
		// disposed): once every close check let the close through (a close that a tab's own prompt
		// vetoed leaves the window as it was), or with its display.
		shell.addDisposeListener(e -> {
			closing = true;
			shuttingDown = true;
		});
		createContents();
	}

	/**
	 * Builds the window's parts in their top-to-bottom order.
	 */
	private void createContents()
	{
		connectionManager = ConnectionManager.getInstance();
		GlobalToolbarHost.attach(this);
		// The editor font saved in the preferences is in force from the start, as when it was chosen.
		AppPreferences preferences = AppPreferences.getInstance();
		if (preferences.getEditorFontName() != null)
			FontFactory.setFont(FontKey.EDITOR_FONT, new FontData(preferences.getEditorFontName(), preferences.getEditorFontSize(), preferences.getEditorFontStyle()));

		bannerStrip = new BannerStrip(shell, SWT.NONE);
		bannerStrip.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		bannerStrip.addListener(new BannerLinkHandler(this));
		// the low-memory warning shows in the banner strip
		new t3.utils.widgets.MemoryUsageMonitor(shell, bannerStrip).start();

		body = new SashForm(shell, SWT.HORIZONTAL);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sidebar = new SidebarComposite(body, this);
		Composite tabArea = new Composite(body, SWT.NONE);
		GridLayout tabLayout = new GridLayout(1, false);
		tabLayout.marginWidth = 0;
		tabLayout.marginHeight = 0;
		tabArea.setLayout(tabLayout);
		StateSection session = loadSession();
		if (session != null)
			tabManager = Stateful.createContent(PrimaryTabFolderContainer.class, session, new TabContext("parent", tabArea, "appWindow", this));
		if (tabManager == null)
		{
			tabManager = new PrimaryTabFolderContainer(tabArea, this);
			openWelcomeTab();
		}
		activeContainer = tabManager;
		body.setWeights(new int[] { 1, 3 });

		statusBar = new Label(shell, SWT.NONE);
		statusBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		shell.setMenuBar(new MainController(this, shell).createMenuBar());
	}

	private void openWelcomeTab()
	{
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = tabManager.addTab(folder, false);
		item.setText("Welcome");
		item.setControl(WelcomeTabSelector.create(folder));
		folder.setSelection(item);
	}

	public static AppWindow getInstance()
	{
		return instance;
	}

	public Shell getShell()
	{
		return shell;
	}

	/**
	 * Opens the window at its saved or default size and publishes the licence warnings.
	 */
	public void open()
	{
		WindowState saved = loadWindowState();
		if (saved != null)
		{
			shell.setBounds(saved.getBounds());
			shell.setMaximized(saved.isMaximized());
		}
		else
		{
			Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
			shell.setSize(Math.min(1280, area.width), Math.min(860, area.height));
		}
		shell.open();
		opened = true;
		refreshLicenseState();
		// A licence refresh in the background changes the features: show its warnings again.
		AppInfo.getFeatureNotifier().addListener(() -> SwtUtils.asyncExec(shell, this::refreshLicenseState));
		// The collection history is purged by its size and age limits in the background.
		new HistoryCleaner().start();
		showNewsAfterUpdate();
		// Once the window shows: the licence renewal reminder, and the update check in the background.
		SwtUtils.asyncExec(shell, () -> RenewalReminderDialog.checkAndShow(shell));
		new NamedThread(UpdateManager.getInstance()::performAutomaticUpdateCheck, "Automatic update check").start();
	}

	/**
	 * At the first start of a new version, shows the What's new page unless the user turned it off
	 * ("Show what's new after an update"); the version is remembered with the window state.
	 */
	private void showNewsAfterUpdate()
	{
		String version = AppInfo.getInstance().getVersion();
		PropertyStore store = windowStore();
		String lastVersion = store.get(VERSION_KEY);
		if (version.equals(lastVersion))
			return;
		store.put(VERSION_KEY, version);
		store.save();
		if (lastVersion != null && AppPreferences.getInstance().isShowWhatsNew())
			showNews();
	}

	/**
	 * The bounds saved at the last exit, or null when none are saved or they lie on no monitor
	 * that is there now.
	 */
	private WindowState loadWindowState()
	{
		String xml = windowStore().get(WINDOW_STATE_KEY);
		if (xml == null)
			return null;
		try
		{
			WindowState state = (WindowState) XStreamSerializer.fromXML(xml);
			for (Monitor monitor : shell.getDisplay().getMonitors())
			{
				if (monitor.getClientArea().intersects(state.getBounds()))
					return state;
			}
		}
		catch (RuntimeException e)
		{
			Logger.warn(e, "Saved window state not readable");
		}
		return null;
	}

	private void saveWindowState()
	{
		PropertyStore store = windowStore();
		store.put(WINDOW_STATE_KEY, XStreamSerializer.toXml(new WindowState(shell.getBounds(), shell.getMaximized())));
		store.save();
	}

	private static PropertyStore windowStore()
	{
		return PropertyStore.forName("window");
	}

	/**
	 * Whether the main tab folder's tabs are saved at exit and come back at the next start: the
	 * edition must have session restore, and the user must not have turned it off (it is on until
	 * they choose, see the query history preferences).
	 */
	static boolean isSessionRestoreEnabled()
	{
		Boolean enabled = AppPreferences.getInstance().getSessionRestoreEnabled();
		return AppInfo.hasFeature(Feature.SESSION_RESTORE) && !Boolean.FALSE.equals(enabled);
	}

	/**
	 * The main tab folder's section saved at the last exit, its tabs' sections handed to the
	 * {@link SessionManager} (but for tabs of features the licence lacks, which then stay
	 * unrestored); null when session restore is off or nothing readable is saved.
	 */
	private static StateSection loadSession()
	{
		Path file = AppDataLocations.resolve(SESSION_FILE);
		if (!isSessionRestoreEnabled() || !Files.isRegularFile(file))
			return null;
		try (InputStream in = Files.newInputStream(file))
		{
			StateSection session = (StateSection) XStreamSerializer.fromXML(in);
			for (Object value : session.getParams().values())
			{
				if (value instanceof StateSection && isLicensed(((StateSection) value).get(StateSection.CONTENT)))
					SessionManager.getInstance().store((StateSection) value);
			}
			return session;
		}
		catch (IOException | RuntimeException e)
		{
			Logger.warn(e, "Saved session not readable");
			return null;
		}
	}

	private static boolean isLicensed(Object tabState)
	{
		Feature feature = tabState instanceof SavedState ? ((SavedState) tabState).getAppFeature() : null;
		return feature == null || AppInfo.hasFeature(feature);
	}

	/**
	 * Writes the main tab folder's layout and tabs for the next start, while session restore is on.
	 */
	private void saveSession()
	{
		if (!isSessionRestoreEnabled() || tabManager == null || tabManager.isDisposed())
			return;
		Path file = AppDataLocations.resolve(SESSION_FILE);
		try
		{
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file))
			{
				XStreamSerializer.writeXml(tabManager.saveState(), out);
			}
		}
		catch (IOException | RuntimeException e)
		{
			Logger.warn(e, "Session not saved");
		}
	}

	/** True from {@link #open()} until the window starts closing. */
	public boolean isOpen()
	{
		return opened && !closing && !shell.isDisposed();
	}

	public boolean isClosing()
	{
		return closing;
	}

	public boolean isShuttingDown()
	{
		return shuttingDown;
	}

	public void setShutdown(boolean shuttingDown)
	{
		this.shuttingDown = shuttingDown;
	}

	/** The run of the window: stopping it saves the session state. */
	public WindowLifecycle getLifecycle()
	{
		return lifecycle;
	}

	public boolean isPopupClosing()
	{
		return popupClosing;
	}

	public void setPopupClosing(boolean popupClosing)
	{
		this.popupClosing = popupClosing;
	}

	/**
	 * Records whether the selected tab shows an editor of its own inside a task tab (a unit of an
	 * IntelliShell script task does); with relayout, the window is laid out again for it.
	 */
	public void setTabState(boolean editorActive, boolean relayout)
	{
		this.editorTabActive = editorActive;
		if (relayout)
			refreshLayout();
	}

	/**
	 * Asks before closing while tabs hold unsaved work.
	 */
	boolean confirmClose()
	{
		if (TabFolderContainer.allClean())
			return true;
		org.eclipse.swt.widgets.MessageBox box = new org.eclipse.swt.widgets.MessageBox(shell,
				SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		box.setText("Exit");
		box.setMessage("Some tabs have unsaved changes. Exit anyway?");
		return box.open() == SWT.YES;
	}

	/**
	 * Saves the session and the window state before the shell goes away.
	 */
	void handleClose()
	{
		saveSession();
		saveWindowState();
	}

	/**
	 * Asks an editor tab before it closes: unless the user already chose to discard the changes,
	 * an editor with unsaved changes may veto the close.
	 */
	public void handleClose(BookmarkedEditor tab, CloseEvent event)
	{
		if (!event.discardChanges && !event.discardAll && !tab.canClose())
			event.cancelled = true;
	}

	public void close()
	{
		if (!shell.isDisposed())
			shell.close();
	}

	/**
	 * Captures the window's state after the main tab folder has saved its tabs.
	 */
	@Override
	public StatefulFactory saveState()
	{
		if (tabManager != null && !tabManager.isDisposed())
			tabManager.saveState();
		return new AppWindowFactory(this);
	}

	/**
	 * Reloads the licence shown by the toolbar and publishes the licence warnings to the banner
	 * strip.
	 */
	public void refreshLicenseState()
	{
		GlobalToolbarHost.onFeatureChange();
		// the My resources tab follows the licence: hidden with its pane, or shown (the pane as last left)
		sidebar.refreshSharing(!Feature.TEAM_SHARING.isEnabled());
		new LicenseNotifier(AppInfo.getTrialLicense(), AppInfo.getLicense(),
				LicenseManager.getInstance().getRefreshStatus()).publishWarnings(bannerStrip);
	}

	/**
	 * Re-reads the licence and redraws the window's parts that depend on it.
	 */
	public void refresh()
	{
		refreshLicenseState();
		fireChanged();
		bannerStrip.refresh();
		refreshLayout();
	}

	public void refreshLayout()
	{
		if (!shell.isDisposed())
			shell.layout(true, true);
	}

	public void layoutShell(Shell target)
	{
		if (!target.isDisposed())
			target.layout(true, true);
	}

	public void onSidebarExpanded()
	{
		body.setWeights(new int[] { 1, 3 });
	}

	public void onSidebarCollapsed()
	{
		int width = body.getClientArea().width;
		int sidebarWidth = sidebar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		body.setWeights(new int[] { sidebarWidth, Math.max(1, width - sidebarWidth) });
	}

	/**
	 * The toolbar state of the window that the shell belongs to (the main window or an undocked
	 * window).
	 */
	public WindowToolbar getToolbar(Shell target)
	{
		return WindowToolbar.of(target);
	}

	public SidebarComposite getSidebar()
	{
		return sidebar;
	}

	public SettingsRegistry getSettingsRegistry()
	{
		return bannerStrip;
	}

	public Label getStatusBar()
	{
		return statusBar;
	}

	public TabFolderContainer getTabManager()
	{
		return tabManager;
	}

	/**
	 * The container that holds the focused tab: the main tab folder or an undocked window.
	 */
	public TabFolderContainer getActiveContainer()
	{
		return activeContainer;
	}

	public void setActiveContainer(TabFolderContainer container)
	{
		this.activeContainer = container;
	}

	public ConnectionManager getConnectionManager()
	{
		return connectionManager;
	}

	/**
	 * Selects the connection in the connection tree, which lists connections (not their
	 * databases); nothing when there is no tree or no id.
	 */
	public void updateSelection(UUID connectionId, String database)
	{
		if (connectionTree != null && !connectionTree.isDisposed() && connectionId != null)
			connectionTree.select(connectionId);
	}

	/**
	 * Selects the collection's connection in the connection tree, which lists connections (not
	 * their databases and collections); nothing when there is no tree or no connection.
	 */
	public void selectCollection(OpenConnection connection, String database, String collection)
	{
		if (connectionTree != null && !connectionTree.isDisposed() && connection != null)
			connectionTree.select(connection);
	}

	/** Selects the database's connection in the connection tree (see selectCollection). */
	public void selectDatabase(OpenConnection connection, String database)
	{
		selectCollection(connection, database, null);
	}

	public void selectConnection(OpenConnection connection)
	{
		selectCollection(connection, null, null);
	}

	/**
	 * Opens saved connections from the sharing tree and the toolbar's recent connections.
	 */
	public AppDataStore getDataStore()
	{
		return dataStore;
	}

	public ConnectionTree getConnectionTree()
	{
		return connectionTree;
	}

	/** The indexes copied in an index manager tab, for a paste into another collection. */
	private final IndexClipboard indexClipboard = new IndexClipboard(this);

	public IndexClipboard getIndexClipboard()
	{
		return indexClipboard;
	}

	/** Looks up the tree nodes of collections (for the index manager): the window itself. */
	public AppWindow getDataService()
	{
		return this;
	}

	/**
	 * The node of the collection, under a node of the connection; null when its database or the
	 * collection is gone.
	 */
	public t3.utils.nodes.CollectionNode findCollection(OpenConnection connection, String database, String collection)
	{
		t3.utils.nodes.DatabaseNode node = t3.utils.nodes.ConnectionNode.create(connection).findDatabase(database);
		return node == null ? null : node.findCollection(collection);
	}

	/**
	 * The shell the window's work is bound to: the one set by {@link #setActiveShell(Shell)} while
	 * it lives, else the shell activated most recently, else the main shell.
	 */
	public Shell getActiveShell()
	{
		if (boundShell != null && !boundShell.isDisposed())
			return boundShell;
		Shell tracked = shellTracker.getActiveShell();
		return tracked != null ? tracked : shell;
	}

	/**
	 * Binds the window's work to the shell of the panel activated last, which may be an undocked
	 * window.
	 */
	public void setActiveShell(Shell activeShell)
	{
		this.boundShell = activeShell;
	}

	/**
	 * Brings the main window back from minimised and to the front.
	 */
	public void restoreWindow()
	{
		if (shell.getMinimized())
			shell.setMinimized(false);
		shell.forceActive();
	}

	/** The control that holds the window's sidebar and tabs. */
	public Control getMainControl()
	{
		return body;
	}

	/** The language last chosen for query code (the query code tabs store it). */
	public String getSelectedLanguage()
	{
		return PreferencesManager.getInstance().getStore("CodeGeneration").getString("lastSelectedLanguage");
	}

	/**
	 * The operation selected in the operations panel of the sidebar.
	 */
	public Optional<Operation> getSelectedOperation()
	{
		return sidebar.getOperationsPane().getSelectedOperation();
	}

	public OperationsView getOperationsView()
	{
		return sidebar.getOperationsPane().getOperationsView();
	}

	/**
	 * The model of the background operations that the operations views show.
	 */
	public TaskService getTaskService()
	{
		return sidebar.getOperationsPane().getOperationsModel();
	}

	/**
	 * What the window hands to the views it holds: connections, document controller, operations
	 * model and services.
	 */
	public FindPanelHost getWindowContext()
	{
		if (windowContext == null)
			windowContext = new WindowContext(this);
		return windowContext;
	}

	/**
	 * What makes, refreshes and quiets the operations views: the window's operations model.
	 */
	public TaskService getViewManager()
	{
		return getTaskService();
	}

	/**
	 * The service that runs import and export jobs as operations of the window's operations view;
	 * made on first use, since the operations view belongs to the sidebar.
	 */
	ImportExportService getImportExportService()
	{
		if (importExportService == null)
			importExportService = new ImportExportService(getTaskService(), connectionManager.getConnections(),
					this::getActiveShell);
		return importExportService;
	}

	/**
	 * Runs an import job in the background.
	 *
	 * @param unattended true for a scheduled run: problems are reported in the operation, not in
	 *                   dialogs
	 */
	public void runImportJob(ImportJob job, boolean unattended)
	{
		getImportExportService().startImport(job, new DefaultImportServices(), () -> {
		}, unattended);
	}

	/**
	 * Runs an export job in the background.
	 *
	 * @param unattended true for a scheduled run: problems are reported in the operation, not in
	 *                   dialogs
	 */
	public void runExportJob(ExportJob job, boolean unattended)
	{
		getImportExportService().startExport(job, new DefaultImportServices(), unattended);
	}

	/**
	 * Runs the units of an IntelliShell script job in the background, one operation each: the
	 * unit's script runs in the shell of its source connection and what the shell prints is written
	 * to the unit's target file; cancelling a unit's operation stops its shell and writes nothing.
	 *
	 * @param unattended true for a scheduled run; a script job reports through its operations either
	 *                   way
	 */
	public void runScriptJob(ScriptJob job, boolean unattended)
	{
		for (ScriptJobUnit unit : (List<ScriptJobUnit>) job.getUnits())
		{
			Operation operation = getTaskService().newOperation().setTitle("IntelliShell Script - " + unit.getTargetFilePath());
			new NamedThread(() -> runScriptUnit(unit, operation), "AppWindow::runScriptJob").start();
		}
	}

	private void runScriptUnit(ScriptJobUnit unit, Operation operation)
	{
		try
		{
			Connection2 connection = connectionManager.getConnection(unit.getSourceId());
			if (connection == null)
			{
				operation.fail("Script not run", new IllegalStateException("The source connection no longer exists"));
				return;
			}
			operation.setConnection(connection);
			// the connection's own shell, else the one the preferences (or the machine) give; the shell
			// starts without a database (--nodb), so the script connects first, to the URI (with its
			// password) written to the shell's input, on the script's first line (errors name its lines)
			MongoShell mongoShell = connection.isShellConfigurable() && connection.getShellLocator() != null
					? MongoShell.fromConnection(connection) : MongoShell.fromTool(ShellResolver.effectiveShell());
			String uri = ConnectionStringCodec.toConnectionString(connection, id -> null, true, true, false, false);
			// then works in the unit's source database
			String database = unit.getSource() == null ? null : unit.getSource().getDatabaseName();
			String script = "db = connect(require('fs').readFileSync(0, 'utf8')); "
					+ (database == null || database.isEmpty() ? "" : "db = db.getSiblingDB('" + StringEscapeUtils.escapeEcmaScript(database) + "'); ")
					+ ScriptEditor.useDatabases(unit.getScript());
			ToolProcess process = mongoShell.startTool(connection, mongoShell.createOption("--eval", script));
			try (OutputStream input = process.getOutputStream())
			{
				input.write(uri.getBytes(StandardCharsets.UTF_8));
			}
			// the operation's Cancel cancels the handle it tracks, which stops the shell
			CompletableFuture<Object> exited = new CompletableFuture<>();
			process.addTerminationListener(() -> exited.complete(null));
			DocumentHandle handle = new DocumentHandle(unit.getTargetFilePath());
			TaskRegistry.register(handle, exited, new ShellProcessSession(process));
			operation.track(handle);
			byte[] printed;
			try (InputStream output = process.getInputStream())
			{
				printed = output.readAllBytes();
			}
			if (operation.isCancelled())
				return;
			// a script that fails (a syntax error, an uncaught error) ends the shell with a non-zero
			// exit; what it printed, the error with it, is the failure's message
			if (process.waitFor() != 0)
				throw new CommandException(new String(printed, StandardCharsets.UTF_8).trim());
			Path target = Paths.get(unit.getTargetFilePath());
			Files.write(target, printed);
			unit.notifyListeners(target);
			operation.setLocation(target).done("Output written to " + target);
		}
		catch (Exception e)
		{
			operation.fail("Script failed", e);
		}
	}

	/**
	 * Runs the enabled units of a data masking job in the background, in one operation: each unit
	 * masks its source collection into its target collection, as the masking tab's run does.
	 *
	 * @param options the options of the job's runs
	 * @param unattended true for a scheduled run; the job reports through its operation either way
	 */
	public void runDataMasking(MaskingJob job, Map<String, Object> options, boolean unattended)
	{
		Operation operation = getTaskService().newOperation().setTitle("Data Masking");
		new NamedThread(() -> {
			try
			{
				OpenConnection source = connectionManager.loadConnection(job.getConnectionId(), true);
				OpenConnection target = job.getTargetConnectionId() == null || job.getTargetConnectionId().equals(job.getConnectionId())
						? source : connectionManager.loadConnection(job.getTargetConnectionId(), true);
				if (source == null || target == null)
				{
					operation.fail("Data masking not run", new IllegalStateException("A connection of the job no longer exists"));
					return;
				}
				int written = 0;
				for (MaskingUnit unit : job.getUnits())
				{
					if (unit.isEnabled())
						written += unit.run(source, target);
				}
				operation.done(written + " masked document(s) written");
			}
			catch (Exception e)
			{
				operation.fail("Data masking failed", e);
			}
		}, "AppWindow::runDataMasking").start();
	}

	/**
	 * Opens the saved SQL connection with the given id in the background and hands it to
	 * onConnected, or the failure to onError; both run on the background thread (callers move to
	 * the UI thread themselves).
	 */
	public void connect(UUID sqlConnectionId, Consumer<SqlConnection> onConnected, Consumer<Throwable> onError)
	{
		new NamedThread(() -> {
			SqlConnection connection;
			try
			{
				SqlConnectionInfo info = SqlConnectionManager.getInstance().getConnection(sqlConnectionId);
				if (info == null)
					throw new IllegalStateException("The SQL connection is no longer saved");
				connection = SqlConnection.connect(info);
			}
			catch (Exception e)
			{
				Logger.warn(e, "Could not open the SQL connection {}", sqlConnectionId);
				onError.accept(e);
				return;
			}
			onConnected.accept(connection);
		}, "AppWindow::connect").start();
	}

	/**
	 * Opens a file chosen in a file dialog in the tab (File &gt; Open file), after the tab's unsaved
	 * changes were allowed to go.
	 */
	public void openFile(TitledTab tab)
	{
		Shell parentShell = ((Control) tab).getShell();
		if (!AppInfo.checkFeature(parentShell, tab.getAppFeature()))
			return;
		if (tab.hasUnsavedChanges() && !DialogUtils.confirmOkCancel(parentShell, "Open file",
				"The tab has unsaved changes, which are lost when a file is opened. Open the file anyway?"))
			return;
		FileDialog dialog = new FileDialog(parentShell, SWT.OPEN);
		String path = dialog.open();
		if (path == null)
			return;
		loadFile(tab, path);
	}

	/**
	 * Opens a file of the tab's recent files in the tab (its recent files menu), after the tab's
	 * unsaved changes were allowed to go.
	 */
	public void openRecentFile(TitledTab tab, String path)
	{
		Shell parentShell = ((Control) tab).getShell();
		if (!AppInfo.checkFeature(parentShell, tab.getAppFeature()))
			return;
		if (tab.hasUnsavedChanges() && !DialogUtils.confirmOkCancel(parentShell, "Open file",
				"The tab has unsaved changes, which are lost when a file is opened. Open the file anyway?"))
			return;
		loadFile(tab, path);
	}

	private static void loadFile(TitledTab tab, String path)
	{
		try
		{
			if (tab.openFile(path, path))
				tab.logFileOpened(path);
		}
		catch (Exception e)
		{
			tab.showScriptError("Could not open " + path, e);
		}
	}

	/**
	 * Saves the tab's text to the file it came from (File &gt; Save); a tab without a file, or
	 * showing a saved query, asks for a file first.
	 */
	public void save(TitledTab tab)
	{
		if (tab.getFilePath() == null || tab.isSavedQuery())
			saveAs(tab);
		else
			writeTabFile(tab, tab.getFilePath());
	}

	/**
	 * Saves the tab's text to a file chosen in a file dialog (File &gt; Save file as).
	 */
	public void saveAs(TitledTab tab)
	{
		FileDialog dialog = new FileDialog(((Control) tab).getShell(), SWT.SAVE);
		dialog.setOverwrite(true);
		if (tab.getFilePath() != null)
			dialog.setFileName(tab.getFilePath());
		String path = dialog.open();
		if (path != null && writeTabFile(tab, path))
		{
			tab.setSavedQuery(false);
			tab.setFilePath(path);
		}
	}

	private boolean writeTabFile(TitledTab tab, String path)
	{
		try
		{
			String text = tab.getEditorText();
			if (text == null || !tab.writeFile(path, text))
				return false;
			tab.setModified(false);
			return true;
		}
		catch (Exception e)
		{
			tab.showScriptError("Could not save " + path, e);
			return false;
		}
	}

	/**
	 * Whether a connection is selected in the connection tree.
	 */
	public boolean hasActiveConnection()
	{
		return connectionTree != null && !connectionTree.isDisposed() && connectionTree.getSelectedEntry() != null;
	}

	/**
	 * Closes the window and, once it is closed, runs the action (the user agreed to close).
	 */
	public void closeAndRun(Runnable action)
	{
		close();
		if (shell.isDisposed())
			action.run();
	}

	/**
	 * Registers a listener that runs whenever the window's connections or licence state change.
	 */
	public void addListener(Runnable listener)
	{
		changeListeners.add(listener);
	}

	public void removeListener(Runnable listener)
	{
		changeListeners.remove(listener);
	}

	/**
	 * Tells the open tabs that follow the connections that the collection's documents changed
	 * (an import wrote into it).
	 */
	public void refreshCollection(OpenConnection connection, String database, String collection)
	{
		for (ConnectionObserver observer : connectionObservers)
			observer.onCollectionChanged(connection, database, collection);
	}

	/**
	 * Reloads the connection tree after the database's roles or users changed.
	 */
	public void refreshDatabase(OpenConnection connection, String database)
	{
		if (connectionTree != null)
			connectionTree.reload();
	}

	/**
	 * Tells the open roles tabs of the database that a role was added; they reload and select it.
	 */
	public void roleAdded(OpenConnection connection, String database, Role role)
	{
		for (RoleManagerPanel panel : getRolePanels(connection, database))
			panel.onRoleAdded(role);
	}

	/**
	 * Tells the open roles tabs of the database that a role was changed.
	 */
	public void roleUpdated(OpenConnection connection, String database, Role role)
	{
		for (RoleManagerPanel panel : getRolePanels(connection, database))
			panel.onRoleUpdated(role);
	}

	/**
	 * Tells the open roles tabs of the database that the roles of these names were dropped.
	 */
	public void rolesRemoved(OpenConnection connection, String database, List<String> names)
	{
		for (RoleManagerPanel panel : getRolePanels(connection, database))
			panel.removeRolesByName(names);
	}

	/** The open roles tabs on the database of the connection. */
	private List<RoleManagerPanel> getRolePanels(OpenConnection connection, String database)
	{
		List<RoleManagerPanel> panels = new ArrayList<>();
		for (ContainerTabItem tab : TabFolderContainer.getAllOpenTabs())
		{
			Control content = tab.getControl();
			if (content instanceof RoleManagerPanel && !content.isDisposed()
					&& ((RoleManagerPanel) content).getConnection() == connection
					&& java.util.Objects.equals(((RoleManagerPanel) content).getCollectionName(), database))
				panels.add((RoleManagerPanel) content);
		}
		return panels;
	}

	/**
	 * Gives the focus back to the shell (after a dialog or panel over it closed).
	 */
	public void restoreFocus(Shell target)
	{
		if (!target.isDisposed())
			SwtUtils.activate(target);
	}

	/**
	 * The open tabs that follow the connections: they register here while they are open.
	 */
	public List<ConnectionObserver> getConnectionObservers()
	{
		return connectionObservers;
	}

	/**
	 * The edition of the licence in force.
	 */
	public Edition getEdition()
	{
		return AppInfo.getLicense().getEdition();
	}

	/**
	 * Reloads the connection tree after connections were added, changed or removed.
	 */
	public void reloadConnections()
	{
		if (connectionTree != null && !connectionTree.isDisposed())
			connectionTree.refreshContent();
	}

	/**
	 * Opens the connection dialog for a new connection; a saved one shows in the connection tree.
	 */
	public void openNewConnection()
	{
		if (new LocalConnectionManager(connectionManager.getConnections()).newConnection())
			reloadConnections();
	}

	/**
	 * Opens the connection manager; a connection opened from it shows in the connection tree.
	 */
	public void openConnectionManager()
	{
		app.utils.connman.ConnectionManagerWindow dialog = new app.utils.connman.ConnectionManagerWindow(shell,
				new LocalConnectionManager(connectionManager.getConnections()));
		if (dialog.open() == Window.OK && dialog.getConnection() != null)
			reloadConnections();
	}

	/**
	 * Opens the query manager: the Open Query Manager button of the saved queries dialog ends here.
	 */
	public void refreshBookmarks()
	{
		openQueryManager();
	}

	/**
	 * Lets the window's views show values that changed (e.g. after a preview of history changes).
	 */
	public void refreshValues()
	{
		fireChanged();
	}

	private void fireChanged()
	{
		for (Runnable listener : new ArrayList<>(changeListeners))
			listener.run();
	}

	/**
	 * Tells the window's listeners that something they show (a saved task or script) changed.
	 */
	public void notifyChange()
	{
		fireChanged();
	}

	/**
	 * Builds the menu bar afresh, so its entries match the window's current state.
	 */
	public void refreshMenus()
	{
		Menu old = shell.getMenuBar();
		shell.setMenuBar(new MainController(this, shell).createMenuBar());
		if (old != null)
			old.dispose();
	}

	/** The program's preferences. */
	public AppPreferences getPreferences()
	{
		return AppPreferences.getInstance();
	}

	/**
	 * Shows or hides the sidebar.
	 */
	public void showPanel(boolean visible)
	{
		sidebar.setVisible(visible);
		body.setMaximizedControl(visible ? null : body.getChildren()[1]);
		refreshLayout();
	}

	public void showOptions()
	{
		DialogLauncher.showDialog(shell);
	}

	/**
	 * Adds a tab with the given title to the active folder of the main tab folder.
	 */
	private ContainerTabItem addTab(ContainerTabFolder folder, String title)
	{
		ContainerTabItem item = tabManager.addTab(folder, true);
		item.setText(title == null ? "" : title);
		return item;
	}

	/**
	 * The live connection of the item selected in the connection tree, or null when no
	 * connection is selected.
	 */
	OpenConnection getSelectedConnection()
	{
		ConnectionInfoBase entry = connectionTree == null ? null : connectionTree.getSelectedEntry();
		return entry == null ? null : connectionManager.loadConnection(entry.getId(), true);
	}

	/**
	 * The name of the connection selected in the connection tree, or null when none is selected.
	 */
	public String getConnectionName()
	{
		ConnectionInfoBase entry = connectionTree == null ? null : connectionTree.getSelectedEntry();
		return entry == null ? null : entry.getName();
	}

	/**
	 * Opens a SQL query tab on the connection and database selected in the connection tree.
	 *
	 * @param source where the request came from (the toolbar logs its click itself)
	 */
	public void openSqlEditor(String source)
	{
		if (!AppInfo.checkFeature(shell, Feature.SQL_QUERY))
			return;
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "SQL");
		OpenConnection connection = getSelectedConnection();
		SqlQueryTab.create(folder, SWT.NONE, connection, connection == null ? "" : getSelectedDatabase(connection), null, this, item);
		tabManager.selectTab(item);
	}

	/**
	 * Opens an IntelliShell on the connection and database selected in the connection tree.
	 *
	 * @param source where the request came from (for the log)
	 */
	public void openIntelliShell(String source)
	{
		if (!AppInfo.checkFeature(shell, Feature.INTELLISHELL))
			return;
		Logger.debug("Opening IntelliShell from {}", source);
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "IntelliShell");
		OpenConnection connection = getSelectedConnection();
		item.setControl(new ScriptEditor(folder, connection, connection == null ? null : getSelectedDatabase(connection), ""));
		tabManager.selectTab(item);
	}

	/**
	 * Opens an IntelliShell on the connection and database with the script, in the window of the
	 * shell, or in the given host instead of a new tab. The tab takes the colour of the supplier;
	 * the shell runs against the connection, whichever server the supplier names.
	 *
	 * @param onTab given the new tab (not called for an editor in a host)
	 * @param onError given the failure when the tab could not be filled
	 * @param editorHost the composite the editor is built in, or null for a new tab
	 * @param onEditor given the new editor, or null
	 * @param source where the request came from (for the log)
	 */
	public void openScriptEditor(Shell parentShell, OpenConnection connection, String database, String collection, String script,
			Supplier<? extends ServerDescription> server, ColorProvider color, Consumer<ContainerTabItem> onTab,
			Consumer<Exception> onError, Composite editorHost, Consumer<ScriptEditor> onEditor, String source)
	{
		if (!AppInfo.checkFeature(parentShell, Feature.INTELLISHELL))
			return;
		Logger.debug("Opening IntelliShell on {}.{} from {}", database, collection, source);
		if (editorHost != null)
		{
			ScriptEditor editor = new ScriptEditor(editorHost, connection, database, script);
			if (onEditor != null)
				onEditor.accept(editor);
			return;
		}
		TabFolderContainer container = TabFolderContainer.getManager(parentShell);
		ContainerTabFolder folder = container.getActiveFolder();
		lookupButtons(folder, item -> {
			item.setText("IntelliShell");
			ScriptEditor editor = new ScriptEditor(folder, connection, database, script);
			item.setControl(editor);
			if (color != null)
				item.setColor(color.getColor());
			container.selectTab(item);
			if (onEditor != null)
				onEditor.accept(editor);
			if (onTab != null)
				onTab.accept(item);
		}, onError, source);
	}

	/**
	 * Opens a SQL query tab on the database and collection, in the window of the shell.
	 *
	 * @param collection the collection, possibly null
	 * @param source where the request came from (for the log)
	 * @return the tab, or null when the licence has no SQL query
	 */
	public SqlQueryTab openSqlQueryTab(Shell parentShell, OpenConnection connection, String database, String collection, String source)
	{
		if (!AppInfo.checkFeature(parentShell, Feature.SQL_QUERY))
			return null;
		Logger.debug("Opening SQL query tab on {}.{} from {}", database, collection, source);
		TabFolderContainer container = TabFolderContainer.getManager(parentShell);
		ContainerTabFolder folder = container.getActiveFolder();
		ContainerTabItem item = container.addTab(folder, true);
		item.setText("SQL");
		SqlQueryTab tab = SqlQueryTab.create(folder, SWT.NONE, connection, database == null ? "" : database, collection, this, item);
		container.selectTab(item);
		return tab;
	}

	/**
	 * Opens a value search tab on the connection selected in the connection tree.
	 */
	public void openValueSearch()
	{
		if (!AppInfo.checkFeature(shell, Feature.VALUE_SEARCH))
			return;
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "Search");
		item.setControl(SearchTab.create(getSelectedConnection(), null, null, folder));
		tabManager.selectTab(item);
	}

	/**
	 * Opens the tab of a new task of the given type, if the licence allows that type.
	 */
	public void openTask(TaskType type)
	{
		if (!type.canBeUsedWithCurrentLicense(false))
			return;
		// Tasks whose tab the open-tabs manager builds from a new, empty task.
		if (type == TaskType.DCS)
		{
			OpenTabsManager.getInstance().openDataCompare(tabManager,
					new DataCompareSyncTask(type.getDescription(), new DcsUnit(new ComparisonSet())));
			return;
		}
		if (type == TaskType.EXPORT)
		{
			OpenTabsManager.getInstance().openExport(tabManager, ExportTask.create(type.getDescription(),
					new ExportJob(UUID.randomUUID(), ExportScope.fromMap(new HashMap<>()))));
			return;
		}
		if (type == TaskType.DATA_MASKING)
		{
			OpenTabsManager.getInstance().openDataMasking(tabManager,
					new DataMaskingTask(type.getDescription(), new MaskingJob()));
			return;
		}
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, type.getDescription());
		OpenConnection connection = getSelectedConnection();
		switch (type)
		{
			case RESCHEMA -> item.setControl(ReschemaTab.create(folder, item));
			case MIGRATION_FROM_SQL -> item.setControl(MigrationFromSqlTab.createForUuid(folder, item,
					connection == null ? null : connection.getUuid(), null));
			case MIGRATION_TO_SQL -> item.setControl(MigrationToSqlTab2.createFromConnection(folder, item, connection,
					connectionTree.selectedNode() instanceof CollectionNode collection
							? List.of(new Pair<>(collection.getDatabaseName(), collection.getName())) : new ArrayList<>()));
			case JSON_IMPORT -> item.setControl(JsonImportTab.create(folder, item, connection, null, null));
			case CSV_IMPORT -> item.setControl(CsvImportTab.createForTarget(folder, item, null, connection, null, null));
			case COLLECTION_IMPORT -> item.setControl(CollectionImportTab.fromCollection(folder, item, connection, null, null));
			case SQL_IMPORT -> item.setControl(SqlImportTab2.create(folder, item, connection, null, null));
			case BSON_FOLDER_IMPORT -> item.setControl(t3.utils.export.ui2.BsonFolderImportTab.createTab(folder, item, null, null, null));
			case BSON_ARCHIVE_IMPORT -> item.setControl(t3.utils.export.ui2.BsonArchiveImportTab.create(folder, item, null, null));
			case INTELLISHELL_SCRIPT -> item.setControl(IntelliShellScriptTab.create(folder, item));
			default -> {
				item.dispose();
				throw new IllegalArgumentException("No new task tab opens for " + type);
			}
		}
		tabManager.selectTab(item);
	}

	/**
	 * Asks which kind of task to create and opens the new task's tab.
	 */
	public static void openEditor(Shell parentShell)
	{
		NewTaskDialog dialog = new NewTaskDialog(parentShell);
		if (dialog.open() == Window.OK && dialog.getSelectedType() != null)
			getInstance().openTask(dialog.getSelectedType());
	}

	/**
	 * Opens an aggregation editor on the collection selected in the connection tree, as the
	 * tree's Aggregate entry does.
	 */
	public void openAggregation()
	{
		if (!AppInfo.checkFeature(shell, Feature.AGGREGATION_EDITOR))
			return;
		t3.utils.nodes.ConnectionTreeNode node = connectionTree.selectedNode();
		// the editor runs on one collection: without one it has no connection to build its stages on
		if (!(node instanceof t3.utils.nodes.CollectionNode))
		{
			DialogUtils.showError(shell, "Aggregation", "Please select a collection or view in the connection tree and try again.");
			return;
		}
		t3.utils.nodes.CollectionNode collection = (t3.utils.nodes.CollectionNode) node;
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "Aggregation");
		item.setControl(new AggregationHost(this, folder, SWT.NONE, false, getSelectedConnection(),
				collection.getDatabaseName(), collection.getName(), true));
		tabManager.selectTab(item);
	}

	/**
	 * Opens an aggregation editor on the database and collection, in the window of the shell.
	 *
	 * @param source where the request came from (for the log)
	 * @return the editor, or null when the licence has no aggregation editor
	 */
	public AggregationHost openAggregation(Shell parentShell, OpenConnection connection, String database, String collection, String source)
	{
		if (!AppInfo.checkFeature(parentShell, Feature.AGGREGATION_EDITOR))
			return null;
		Logger.debug("Opening aggregation editor on {}.{} from {}", database, collection, source);
		TabFolderContainer container = TabFolderContainer.getManager(parentShell);
		ContainerTabFolder folder = container.getActiveFolder();
		ContainerTabItem item = container.addTab(folder, true);
		item.setText("Aggregation");
		AggregationHost host = new AggregationHost(this, folder, SWT.NONE, false, connection, database, collection, true);
		item.setControl(host);
		container.selectTab(item);
		return host;
	}

	/**
	 * Opens a map-reduce editor on the database and collection, in the window of the shell.
	 *
	 * @return the editor, or null when the licence has no map-reduce editor
	 */
	public MapReduceEditor openMapReduce(Shell parentShell, OpenConnection connection, String database, String collection)
	{
		if (!AppInfo.checkFeature(parentShell, Feature.MAP_REDUCE))
			return null;
		TabFolderContainer container = TabFolderContainer.getManager(parentShell);
		ContainerTabFolder folder = container.getActiveFolder();
		ContainerTabItem item = container.addTab(folder, true);
		item.setText("Map-Reduce");
		MapReduceEditor editor = new MapReduceEditor(this, folder, connection, database, collection);
		item.setControl(editor);
		container.selectTab(item);
		return editor;
	}

	/**
	 * Adds a tab to the folder and hands it to the consumer, which fills it; when that fails, the
	 * tab is closed again and the error goes to the error consumer.
	 *
	 * @param source where the request came from (for the log)
	 */
	public void lookupButtons(ContainerTabFolder folder, Consumer<ContainerTabItem> onTab, Consumer<Exception> onError, String source)
	{
		ContainerTabItem item = folder.getManager().addTab(folder, true);
		try
		{
			onTab.accept(item);
		}
		catch (RuntimeException e)
		{
			Logger.error(e, "Couldn't open a tab from {}", source);
			item.dispose();
			onError.accept(e);
		}
	}

	/**
	 * Opens an IntelliShell in the tab item on the query's connection and database, with the
	 * query's mongo shell code as its script.
	 */
	public void openInIntelliShell(TabFolderContainer container, ContainerTabItem item, CursorQuery query)
	{
		if (!AppInfo.checkFeature(shell, Feature.INTELLISHELL))
		{
			item.dispose();
			return;
		}
		String script = CodeGenerators.findByName("MongoDB Shell").generateCode(query);
		item.setText("IntelliShell");
		item.setControl(new ScriptEditor(item.getParent(), query.getConnection(), query.getDatabaseName(), script));
		container.selectTab(item);
	}

	/**
	 * Opens aggregation editors on queries (see {@link AggregationEditorManager}).
	 */
	public AggregationEditorManager getAggregationEditorManager()
	{
		return new AggregationEditorManager(this);
	}

	/**
	 * Opens an aggregation editor on the query's collection, with the query's pipeline as its
	 * stages.
	 */
	void openAggregation(AggregateQuery query)
	{
		if (!AppInfo.checkFeature(shell, Feature.AGGREGATION_EDITOR))
			return;
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "Aggregation");
		AggregationHost host = new AggregationHost(this, folder, SWT.NONE, false, query.getConnection(), query.getDatabaseName(), query.getCollectionName(), false);
		item.setControl(host);
		host.loadQuery(query.getName(), query);
		tabManager.selectTab(item);
	}

	/**
	 * Opens a collection tab on the query's collection, with the query's filter in its editor.
	 */
	public void openInCollectionTab(CursorQuery query)
	{
		DocumentTab tab = openDocument(query.getConnection(), query.getDatabaseName(), query.getCollectionName(), "query code");
		if (tab != null && query.getJson() != null)
			tab.setQueryText(query.getJson());
	}

	/**
	 * Opens a collection tab on the collection.
	 *
	 * @param source where the request came from (for the log)
	 * @return the tab, or null when the licence has no collection tab
	 */
	public DocumentTab openDocument(OpenConnection connection, String database, String collection, String source)
	{
		if (!AppInfo.checkFeature(shell, Feature.COLLECTION_TAB))
			return null;
		Logger.debug("Opening collection tab on {}.{} from {}", database, collection, source);
		ContainerTabFolder folder = tabManager.getActiveFolder();
		// left blank: the tab titles itself, with the database as the preferences say
		ContainerTabItem item = addTab(folder, null);
		DocumentTab tab = new DocumentTab(folder, this, connection, item, database, collection);
		tabManager.selectTab(item);
		SwtUtils.asyncExec(tab, tab::runOnOpen);
		return tab;
	}

	/**
	 * Where the collection tab's Open query in... Aggregation Editor shows its find: an aggregation
	 * editor on the collection, opened when the find runs (see {@link #openFindAggregation}).
	 *
	 * @param canBeRenamed whether the user may rename the new tab
	 * @param source where the request came from (for the log)
	 */
	public FindResults openFindResults(ContainerTabFolder folder, OpenConnection connection, String database, String collection,
			boolean canBeRenamed, String source)
	{
		Logger.debug("Opening a find on {}.{} from {} in an aggregation editor", database, collection, source);
		return (query, projection, sort, skip, limit, allowDiskUse, collation) ->
				openFindAggregation(folder, connection, database, collection, query, projection, sort, skip, limit);
	}

	/**
	 * Opens an aggregation editor on the collection with the find as its stages: $match of the
	 * query, $sort, $skip, $limit and $project, those that are empty left out. The projection comes
	 * last, as a find projects after it sorts, skips and limits.
	 */
	private void openFindAggregation(ContainerTabFolder folder, OpenConnection connection, String database, String collection,
			String query, String projection, String sort, int skip, int limit)
	{
		AggregationHost host = openAggregation(folder.getShell(), connection, database, collection, "CollectionTab");
		if (host == null)
			return;
		AggregateQuery pipeline = AggregateQuery.forCollection(database, collection);
		String[][] parts = { { "$match", query }, { "$sort", sort } };
		for (String[] part : parts)
			if (part[1] != null && !part[1].isBlank() && !Document.parse(part[1]).isEmpty())
				pipeline.addStage(part[0], Document.parse(part[1]));
		if (skip > 0)
			pipeline.addStage("$skip", skip);
		if (limit > 0)
			pipeline.addStage("$limit", limit);
		if (projection != null && !projection.isBlank() && !Document.parse(projection).isEmpty())
			pipeline.addStage("$project", Document.parse(projection));
		host.loadQuery(null, pipeline);
	}

	/**
	 * Opens a collection tab on a view of the database.
	 *
	 * @return the tab, or null when the licence has no collection tab
	 */
	public ViewTab openTab(OpenConnection connection, String database, ViewInfo view)
	{
		if (!AppInfo.checkFeature(shell, Feature.COLLECTION_TAB))
			return null;
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, view.name);
		ViewTab tab = new ViewTab(folder, this, connection, item, database, view);
		tabManager.selectTab(item);
		SwtUtils.asyncExec(tab, tab::runOnOpen);
		return tab;
	}

	/**
	 * Opens a collection tab on the collection selected in the connection tree; where a connection
	 * or database is selected, the database and collection are picked in the tab.
	 *
	 * @param source where the request came from (for the log)
	 */
	public void openCollectionTab(String source)
	{
		t3.utils.nodes.ConnectionTreeNode node = connectionTree.selectedNode();
		t3.utils.nodes.CollectionNode collection = node instanceof t3.utils.nodes.CollectionNode ? (t3.utils.nodes.CollectionNode) node : null;
		openDocument(getSelectedConnection(), collection == null ? null : collection.getDatabaseName(), collection == null ? null : collection.getName(), source);
	}

	/**
	 * Shows the collection of the saved connection with the given id in the connection tree, as
	 * selectCollection does: the editors call it on every selection, focus and refresh, so it
	 * opens no tab.
	 */
	public void openCollection(UUID connectionId, String database, String collection)
	{
		if (connectionTree != null && !connectionTree.isDisposed())
			connectionTree.select(connectionId);
	}

	/**
	 * Opens the query profiler on the connection and database selected in the connection tree; another
	 * database is chosen in the tab.
	 */
	public void openQueryProfiler()
	{
		if (!AppInfo.checkFeature(shell, Feature.QUERY_PROFILER))
			return;
		OpenConnection connection = getSelectedConnection();
		// the profiler reads one connection's profile: without one its tab has no connection to pick
		if (connection == null)
		{
			DialogUtils.showError(shell, "Query Profiler", "Please select a connection or database in the connection tree and try again.");
			return;
		}
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "Query Profiler");
		item.setControl(QueryProfilerTab.create(folder, connection, getSelectedDatabase(connection), item));
		tabManager.selectTab(item);
	}

	/**
	 * Opens the schema explorer in a tab of the active folder, through the tab type that is
	 * registered for it ("AnalysisTab"); nothing opens while no such tab type is registered.
	 */
	public void showSchema()
	{
		if (!AppInfo.checkFeature(shell, Feature.SCHEMA_EXPLORER))
			return;
		StatefulFactory schemaTab = StatefulFactoryRegistry.getInstance().findFactory(SCHEMA_TAB_TYPE);
		if (schemaTab == null)
		{
			Logger.warn("No tab type {} is registered: the schema explorer does not open", SCHEMA_TAB_TYPE);
			return;
		}
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "Schema");
		item.setControl((Control) schemaTab.createView(new TabContext("parent", folder, "tabItem", item, "appWindow", this)));
		tabManager.selectTab(item);
	}

	/**
	 * Opens the roles of the database selected in the connection tree (as openUsers takes it); with
	 * nothing selected, of no database (an empty name, as the tab restored from such a tab has).
	 */
	public void showRoles()
	{
		if (!AppInfo.checkFeature(shell, Feature.ROLES_TAB))
			return;
		OpenConnection connection = getSelectedConnection();
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "Roles");
		item.setControl(RoleManagerPanel.create(folder, this, connection, new AuthManager(),
				connection == null ? "" : getSelectedDatabase(connection), null));
		tabManager.selectTab(item);
	}

	/**
	 * Opens the users of the database selected in the connection tree (see getSelectedDatabase):
	 * add, edit (password and roles), drop and copy users. With nothing selected, of no database (an
	 * empty name, as showRoles takes it): the dialog shows that the connection is missing.
	 */
	public void openUsers()
	{
		if (!AppInfo.checkFeature(shell, Feature.USERS_TAB))
			return;
		OpenConnection connection = getSelectedConnection();
		new UserRolesDialog(shell, connection, connection == null ? "" : getSelectedDatabase(connection), new AuthManager()).open();
	}

	/**
	 * The database of the node selected in the connection tree (a database, or the database of a
	 * collection), else the connection's default database, else the one its users authenticate
	 * against.
	 */
	private String getSelectedDatabase(OpenConnection connection)
	{
		t3.utils.nodes.ConnectionTreeNode node = connectionTree.selectedNode();
		return node instanceof t3.utils.tree.DataNode ? ((t3.utils.tree.DataNode) node).getDatabaseName()
				: org.apache.commons.lang3.StringUtils.defaultIfEmpty(connection.getConfig().getDatabase(), connection.getConfig().getAuthDatabase());
	}

	/**
	 * Opens the collection history of the collection in a tab of the active folder: the edits
	 * recorded on it, their preview and their revert.
	 *
	 * @return the tab, or null when its history store can't be opened (the error is shown)
	 */
	public CollectionHistoryTab openCollectionHistory(OpenConnection connection, String database, String collection)
	{
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, AppCommand.COLLECTION_HISTORY.getTitle());
		try
		{
			CollectionHistoryTab tab = CollectionHistoryTab.create(folder, item, getWindowContext(), connection, database, collection);
			tabManager.selectTab(item);
			return tab;
		}
		catch (StoreException | TimeoutException e)
		{
			item.dispose();
			DialogUtils.showError(shell, AppCommand.COLLECTION_HISTORY.getTitle(), e);
			return null;
		}
	}

	/**
	 * Opens the collection history of the collection selected in the connection tree; with no
	 * collection selected there, nothing opens.
	 */
	public void showHistory()
	{
		t3.utils.nodes.ConnectionTreeNode node = connectionTree.selectedNode();
		if (node instanceof t3.utils.nodes.CollectionNode)
			openCollectionHistory(node.getConnection(), ((t3.utils.nodes.CollectionNode) node).getDatabaseName(), node.getName());
	}

	/**
	 * Opens the index manager of the collection in a tab of the active folder: its indexes, to
	 * create, edit, drop, hide, copy and paste.
	 */
	public t3.eldanex.gui.index.IndexManagerTab openIndexManager(OpenConnection connection, String database, String collection)
	{
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, AppCommand.INDEX_MANAGER.getTitle());
		t3.eldanex.gui.index.IndexManagerTab tab = t3.eldanex.gui.index.IndexManagerTab.create(folder, connection, database, collection, null);
		item.setControl(tab);
		tabManager.selectTab(item);
		return tab;
	}

	/**
	 * Asks for the name and settings of a new collection of the database (capped, time series,
	 * clustered, storage engine, validator, collation) and creates it; the connection tree is
	 * reloaded after.
	 *
	 * @return the name of the collection created, or null when none was (cancelled or refused by
	 *         the server; the error is shown)
	 */
	public String addCollection(OpenConnection connection, String database)
	{
		AddCollectionDialog dialog = new AddCollectionDialog(shell, connection, database);
		if (dialog.open() != Window.OK)
			return null;
		CreateCollectionOptions options = new CreateCollectionOptions();
		if (dialog.isCapped())
		{
			options.capped(true).sizeInBytes(dialog.getMaxSize());
			if (dialog.getMaxDocuments() > 0)
				options.maxDocuments(dialog.getMaxDocuments());
		}
		BsonDocument storageEngine = dialog.getStorageEngineConfig() == null ? null : BsonDocument.parse(dialog.getStorageEngineConfig());
		if (storageEngine != null && !storageEngine.isEmpty())
			options.storageEngineOptions(storageEngine);
		ValidatorOptions validator = dialog.getCollectionSpec();
		if (validator != null && !validator.isDefault())
			options.validationOptions(new ValidationOptions().validator(validator.validator)
					.validationLevel(ValidationLevel.fromString(validator.validationLevel))
					.validationAction(ValidationAction.fromString(validator.validationAction)));
		dialog.getCollation().ifPresent(collation -> options.collation(DocumentUtils.toCollation((Document) collation)));
		if (dialog.isTimeSeries())
		{
			options.timeSeriesOptions(dialog.getTimeSeriesOptions());
			if (dialog.getExpireAfterSeconds() > 0)
				options.expireAfter(dialog.getExpireAfterSeconds(), java.util.concurrent.TimeUnit.SECONDS);
		}
		if (dialog.getClusteredIndexOptions() != null)
			options.clusteredIndexOptions(dialog.getClusteredIndexOptions());
		try
		{
			connection.getDatabase(database).createCollection(dialog.getCollectionName(), options);
		}
		catch (MongoException e)
		{
			DialogUtils.showError(shell, "Add Collection", e);
			return null;
		}
		refreshDatabase(connection, database);
		return dialog.getCollectionName();
	}

	/**
	 * Asks once whether to drop the collections or views, as the index manager asks before it drops
	 * an index, and drops them; the connection tree is reloaded after.
	 *
	 * @return whether they were dropped (false when cancelled or refused by the server; the error is
	 *         shown)
	 */
	public boolean dropCollection(List<CollectionNode> collections)
	{
		CollectionNode first = collections.get(0);
		return drop("Collection", collections.stream().map(c -> c.getDatabaseName() + "." + c.getName())
				.collect(java.util.stream.Collectors.joining(", ")), first.getConnection(), first.getDatabaseName(),
				() -> collections.forEach(c -> c.getConnection().getDatabase(c.getDatabaseName()).getCollection(c.getName()).drop()));
	}

	/**
	 * Asks whether to drop the database with all its collections and drops it; the connection tree
	 * is reloaded after.
	 *
	 * @return whether it was dropped (false when cancelled or refused by the server; the error is
	 *         shown)
	 */
	public boolean dropDatabase(OpenConnection connection, String database)
	{
		return drop("Database", database, connection, database, () -> connection.getDatabase(database).drop());
	}

	private boolean drop(String kind, String name, OpenConnection connection, String database, Runnable drop)
	{
		if (DialogUtils.showDialog(shell, "Drop " + kind, "Drop " + kind.toLowerCase() + " " + name
				+ " ?\n\nThis operation cannot be undone.", 3, new String[] { "&Drop " + kind, "&Cancel" }, 0) != 0)
			return false;
		try
		{
			drop.run();
		}
		catch (MongoException e)
		{
			refreshDatabase(connection, database);
			DialogUtils.showError(shell, "Drop " + kind, e);
			return false;
		}
		refreshDatabase(connection, database);
		return true;
	}

	/**
	 * The documents view shown by the active tab of the window that the control belongs to; null
	 * when that tab shows none.
	 */
	public app.utils.docsview.DocsView getDocsView(Control control)
	{
		TabFolderContainer container = TabFolderContainer.getManager(control.getShell());
		Object content = container == null ? null : container.getActiveContent();
		return content instanceof app.utils.docsview.DocsView ? (app.utils.docsview.DocsView) content : null;
	}

	/**
	 * Opens the browser of the database's GridFS bucket in a tab of the active folder.
	 */
	public t3.eldanex.gui.gridfs.GridFsView openGridFs(OpenConnection connection, String database, String bucket)
	{
		Map<String, Object> params = new HashMap<>();
		params.put("database", database);
		params.put("bucket", bucket);
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, bucket);
		t3.eldanex.gui.gridfs.GridFsView view = new t3.eldanex.gui.gridfs.GridFsViewTab(params)
				.newView(new TabContext("parent", folder, "connection", connection));
		item.setControl(view);
		tabManager.selectTab(item);
		return view;
	}

	/**
	 * The GridFS view shown by the container's active tab; null when that tab shows none.
	 */
	public t3.eldanex.gui.gridfs.GridFsView findGridFsView(TabFolderContainer container)
	{
		ContainerTabItem tab = container.getActiveTabItem();
		return tab != null && tab.getControl() instanceof t3.eldanex.gui.gridfs.GridFsView ? (t3.eldanex.gui.gridfs.GridFsView) tab.getControl() : null;
	}

	/**
	 * Edits the validator of the collection of the active tab (a collection tab); with no
	 * collection there, it says so.
	 */
	public void openValidator()
	{
		ContainerTabItem tab = activeContainer.getActiveTabItem();
		Control content = tab == null ? null : tab.getControl();
		if (content instanceof app.utils.docsview.DocsView && ((app.utils.docsview.DocsView) content).getCollectionName() != null)
		{
			app.utils.docsview.DocsView view = (app.utils.docsview.DocsView) content;
			openValidator(view.getConnection(), view.getDatabaseName(), view.getCollectionName());
		}
		else
			DialogUtils.showInfo(shell, "Edit Validator", "Open a collection to edit its validator.");
	}

	/**
	 * Shows the collection's validator (level, action and document) in the validator dialog;
	 * Save sets what it holds on the collection (collMod).
	 *
	 * @return whether the validator was set (false when cancelled or refused by the server; the
	 *         error is shown)
	 */
	public boolean openValidator(OpenConnection connection, String database, String collection)
	{
		EditValidatorDialog dialog = new EditValidatorDialog(shell, connection, database);
		dialog.setCollectionName(collection);
		Document info = connection.getDatabase(database).listCollections().filter(new Document("name", collection)).first();
		Document current = info == null ? null : info.get("options", Document.class);
		if (current != null && current.get("validator") != null)
		{
			ValidatorOptions options = new ValidatorOptions();
			options.validator = current.get("validator", Document.class).toBsonDocument();
			options.validationLevel = current.get("validationLevel", options.validationLevel);
			options.validationAction = current.get("validationAction", options.validationAction);
			dialog.setOptions(options);
		}
		if (dialog.open() != Window.OK)
			return false;
		ValidatorOptions options = dialog.getOptions();
		try
		{
			connection.getDatabase(database).runCommand(new Document("collMod", collection).append("validator", options.validator)
					.append("validationLevel", options.validationLevel).append("validationAction", options.validationAction));
		}
		catch (MongoException e)
		{
			DialogUtils.showError(shell, "Edit Validator", e);
			return false;
		}
		return true;
	}

	/**
	 * Opens the build info of the connection's server in a tab of the active folder.
	 */
	public ServerBuildInfoTab openServerBuildInfo(OpenConnection connection)
	{
		return openStats("Server Build Info", folder -> ServerBuildInfoTab.create(folder, this, connection), null, null);
	}

	/**
	 * Opens the server's current operations in a tab of the active folder.
	 */
	public CurrentOpsTab openCurrentOperations(OpenConnection connection)
	{
		return openStats("Current Operations", folder -> CurrentOpsTab.create(folder, this, connection), null, null);
	}

	/**
	 * Opens the statistics of the database in a tab of the active folder.
	 */
	public DatabaseStatsTab openDatabaseStats(OpenConnection connection, String database)
	{
		return openStats("Database Statistics", folder -> DatabaseStatsTab.create(folder, this, connection), database, null);
	}

	/**
	 * Opens the statistics of all collections of the database, one row per collection, in a tab of
	 * the active folder.
	 */
	public AllCollectionStatsTab openAllCollectionStats(OpenConnection connection, String database)
	{
		return openStats("Collection Statistics", folder -> AllCollectionStatsTab.create(folder, this, connection), database, null);
	}

	/**
	 * Opens the statistics of the collection in a tab of the active folder.
	 */
	public CollectionStatsTab openCollectionStats(OpenConnection connection, String database, String collection)
	{
		return openStats("Collection Statistics", folder -> CollectionStatsTab.create(folder, this, connection), database, collection);
	}

	/** Adds a tab with the given title, loads the statistics tab that create makes in it and selects it. */
	private <T extends AbstractStatsTab> T openStats(String title, Function<ContainerTabFolder, T> create, String database, String collection)
	{
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, title);
		T tab = create.apply(folder);
		item.setControl(tab);
		tab.load(database, collection);
		tabManager.selectTab(item);
		return tab;
	}

	/**
	 * Opens the query manager: the saved queries, in a tab of the active folder.
	 */
	public void openQueryManager()
	{
		if (!AppInfo.checkFeature(shell, Feature.SAVED_QUERIES_AND_HISTORY))
			return;
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "Query Manager");
		item.setControl(BookmarkTab.create(folder));
		tabManager.selectTab(item);
	}

	/**
	 * Opens a new export task, where the sources and the format are chosen.
	 */
	public void startExport()
	{
		openTask(TaskType.EXPORT);
	}

	/**
	 * Opens a task of the kind on the node selected in the connection tree: an export of a
	 * connection, database, collection or view node asks for the format and opens an export task
	 * with that source; any other kind or node opens the kind's new task.
	 */
	public void openExport(TaskType type, Object node)
	{
		t3.utils.export.items.ConnectionExportSource source = t3.utils.export.items.ExportNodeFactory.toExportSource(node);
		if (type != TaskType.EXPORT || source == null)
		{
			openTask(type);
			return;
		}
		if (!type.canBeUsedWithCurrentLicense(false))
			return;
		List<Object> items = new ArrayList<>(List.of(source));
		t3.utils.export.wizard.ExportSelectionWizard wizard = new t3.utils.export.wizard.ExportSelectionWizard(items);
		if (new t3.utils.gui.dialogs2.PageContext(shell, wizard).open() == Window.OK)
			openWizard(items, wizard.getFormat(), "ConnectionTree", tabManager.getActiveFolder());
	}

	/**
	 * Opens a new export task with one unit in the format for each item the export wizard had
	 * selected, in the tab folders of the window the wizard was opened from; the origin names
	 * the view it was opened from.
	 */
	public void openWizard(List items, ExportFormat format, String origin, ContainerTabFolder focusControl)
	{
		List<ExportContext> units = new ArrayList<>();
		for (Object item : items)
			units.add(ExportContext.create(format, (ExportItem) item));
		Logger.debug("Export of {0} source(s) opened from {1}", units.size(), origin);
		ExportJob job = new ExportJob(ExportScope.fromMap(new HashMap<>()), units);
		OpenTabsManager.getInstance().openExport(TabFolderContainer.getManager(focusControl.getShell()),
				ExportTask.create(TaskType.EXPORT.getDescription(), job));
	}

	/**
	 * Opens a new data compare and sync task.
	 */
	public void showCompare()
	{
		openTask(TaskType.DCS);
	}

	/**
	 * Opens a new data compare and sync task, where the comparisons are set up; the shell is the
	 * one the request came from.
	 */
	public void showComparisonDialog(Shell parentShell)
	{
		setActiveShell(parentShell);
		showCompare();
	}

	/**
	 * Runs the comparisons of data compare and sync tasks in tabs of the main tab folder.
	 */
	public ComparisonRunner getComparisonRunner()
	{
		if (comparisonRunner == null)
			comparisonRunner = new WindowComparisonRunner(this);
		return comparisonRunner;
	}

	/**
	 * The errors of the last data compare and sync run; cleared when a run starts.
	 */
	public List<String> getErrorLog()
	{
		return errorLog;
	}

	public void openHelp()
	{
		Program.launch(ApplicationLinks.HELP.getUrl());
	}

	/**
	 * Shows the What's new page (the onboarding welcome tab) in the main tab folder, or selects it
	 * where it is open already.
	 */
	public void showNews()
	{
		for (ContainerTabItem tab : TabFolderContainer.getAllOpenTabs())
		{
			if (tab.getControl() instanceof t3.eldanex.gui.onboarding.WelcomeTab)
			{
				tab.getFolder().getManager().selectTab(tab);
				return;
			}
		}
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "What's New");
		try
		{
			item.setControl(t3.eldanex.gui.onboarding.WelcomeTab.getOrCreate(folder));
		}
		catch (SWTError e)
		{
			item.dispose();
			DialogUtils.showError(shell, "What's New", e);
			return;
		}
		tabManager.selectTab(item);
	}

	/**
	 * Shares a job's task through team sharing: with the feature and a signed-in account, the
	 * wizard that creates a shared folder opens, where the task is chosen; otherwise the user is
	 * told why not.
	 */
	public void shareTask(UUID id)
	{
		if (!AppInfo.checkFeature(shell, Feature.TEAM_SHARING))
			return;
		if (!t3.sharing.service.InvitationService.isAuthenticated())
		{
			DialogUtils.showWarning(shell, "Team Sharing not available",
					"Team Sharing needs a signed-in account. Please sign in first.", false);
			return;
		}
		Logger.info("Sharing the task of {}", id);
		new app.sharing.folder.ShareFolderDialog().open();
	}

	/**
	 * Opens the tutorial of team sharing in the browser.
	 */
	public void openTeamSharingTutorial()
	{
		Program.launch(ApplicationLinks.TEAM_SHARING_TUTORIAL.getUrl());
	}

	/**
	 * Readies the window for a dialog over the given shell: the toolbar's tooltip goes away and
	 * the shell becomes the one dialogs open over.
	 */
	public void prepareDialog(Shell parentShell)
	{
		GlobalToolbarHost.hideTooltip();
		setActiveShell(parentShell);
	}

	/**
	 * Opens the getting-started guide in the browser.
	 */
	public void showGuide()
	{
		Program.launch(ApplicationLinks.GETTING_STARTED.getUrl());
	}

	/**
	 * Opens the task viewer (the saved tasks, see {@link LocalTaskPage}) in the main tab folder,
	 * or selects it when it is open already; the edition must have tasks.
	 */
	public void showTasks()
	{
		if (!AppInfo.checkFeature(shell, Feature.TASKS))
			return;
		for (ContainerTabItem tab : tabManager.getAllTabs())
		{
			if (tab.getControl() instanceof LocalTaskPage)
			{
				tabManager.selectTab(tab);
				return;
			}
		}
		ContainerTabFolder folder = tabManager.getActiveFolder();
		ContainerTabItem item = addTab(folder, "Tasks");
		item.setControl(LocalTaskPage.getOrCreate(folder));
		tabManager.selectTab(item);
	}

	/**
	 * Makes the given folder's container the active one and brings its shell to the front.
	 */
	public void activateFolder(ContainerTabFolder folder)
	{
		SwtUtils.activate(folder.getShell());
		setActiveContainer(folder.getContainer());
	}

	/**
	 * Closes every tab of the main tab folder whose content agrees to close.
	 */
	public void closeAllTabs()
	{
		for (ContainerTabItem tab : tabManager.getAllTabs())
		{
			if (!tab.isDisposed() && TabCloser.canClose(tab))
				tab.dispose();
		}
	}

	/**
	 * Closes the active tab of the container that has the focus, if its content agrees to close.
	 */
	public void closeCurrent()
	{
		ContainerTabItem tab = activeContainer.getActiveTabItem();
		if (tab != null && !tab.isDisposed() && TabCloser.canClose(tab))
			tab.dispose();
	}

	/**
	 * Reloads the connection tree and redraws the window's parts.
	 */
	public void refreshAll()
	{
		reloadConnections();
		refresh();
	}

	@Override
	public StatefulFactory getFactory()
	{
		return factory;
	}

	@Override
	public String getTabType()
	{
		return factory.getType();
	}

}
