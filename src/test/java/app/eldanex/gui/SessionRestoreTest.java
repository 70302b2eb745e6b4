/*
 * Tests that tabs of the main window come back from a saved session. Most tests open tabs in the
 * shared window and serialize the tab manager's state to XML and back. They store its nested
 * sections in the SessionManager, dispose the opened tabs, then rebuild a
 * PrimaryTabFolderContainer from the saved section in a fresh shell and check the restored
 * contents. Some tests instead write session.xml into the data folder and create a new AppWindow,
 * as at the next start. The tests share the static display and window, the app.dataDir property,
 * the PaidEditions flag and the ConnectionManager's connections. Tests that change the flag or the
 * connections set them back in finally blocks.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.analysis.ui.AnalysisEditor;
import app.analysis.ui.AnalysisTab;
import app.compare2.ComparisonSet;
import app.history.ui.CollectionHistoryTab;
import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.schedule.ui.TaskType;
import app.task.DataCompareSyncTask;
import app.task.DataMaskingTask;
import app.task.ExportTask;
import app.utils.PaidEditions;
import app.utils.XStreamSerializer;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionHost;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import stubs.MongoLauncher;
import t3.eldanex.mongodb.query.ComparisonOp;
import t3.eldanex.mongodb.query.FieldCondition;
import t3.eldanex.mongodb.query.VisualQueryBuilder;
import t3.compare.compare2.model.ComparisonDescriptor;
import t3.compare.sync.ComparisonTab;
import t3.eldanex.gui.bookmarks.BookmarkedEditor;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.sql.QueryBookmark;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.preferences.AppPreferences;
import t3.eldanex.gui.aggregation.AggregationHost;
import t3.eldanex.gui.mapreduce.MapReduceEditor;
import t3.eldanex.gui.migration.MigrationToSqlTab2;
import t3.eldanex.gui.migration2.MigrationFromSqlTab;
import t3.eldanex.gui.profiler.QueryProfilerTab;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.eldanex.gui.sql.SqlQueryTab;
import t3.eldanex.gui.welcome.WelcomeTab;
import t3.eldanex.gui.welcome.WelcomeTabSelector;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ConnectionTabContent;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportScope;
import t3.utils.export.importunit.DcsUnit;
import t3.utils.export.incremental.ExportUnitPanel;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.operations.OperationsTabSettings;
import t3.utils.state.SavedState;
import t3.utils.state.SessionManager;
import t3.utils.state.StateSection;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactoryRegistry;
import t3.utils.state.TabContext;

/**
 * Session restore of the main tab folder: the folders and tabs saved at exit come back (those whose
 * server is down disabled, keeping their connection), and the free edition restores nothing.
 */
class SessionRestoreTest {

	/**
	 * Shared by every test; pump() runs its event loop.
	 */
	private static Display display;
	/**
	 * Opened once, before any test. Tabs that tests open land in its tab manager, and tests
	 * dispose the ones they must not leave behind.
	 */
	private static AppWindow window;
	/**
	 * What app.dataDir held before the class ran, or null if it was unset; close() puts it back.
	 */
	private static String dataDir;

	/**
	 * The data folder is switched before the window is created, so the window is built while the
	 * property names the temporary folder.
	 */
	@BeforeAll
	static void open() throws Exception {
		// Kept first, because the next line overwrites the property.
		dataDir = System.getProperty("app.dataDir");
		// A fresh temporary folder for this run. The tests that write session.xml resolve it under
		// this property.
		System.setProperty("app.dataDir", Files.createTempDirectory("session").toString());
		display = Display.getDefault();
		window = new AppWindowFactory().createWindow(new TabContext("display", display));
		window.open();
	}

	/**
	 * Runs once after all tests and undoes what open() set up.
	 */
	@AfterAll
	static void close() {
		// Lets runnables still queued by the last test run before the window goes away.
		pump();
		// Disposing the shell also disposes the tabs still open in it.
		window.getShell().dispose();
		// System.setProperty rejects a null value, so an unset property is cleared instead of set.
		if (dataDir == null)
			System.clearProperty("app.dataDir");
		else
			System.setProperty("app.dataDir", dataDir);
	}

	/**
	 * Unlike a sleeping loop, this never blocks: it returns once nothing is queued. Work scheduled
	 * later with timerExec is not waited for, which is why some tests poll with a deadline.
	 */
	private static void pump() {
		// Ten rounds, so runnables posted while events are dispatched get a further chance to run.
		for (int i = 0; i < 10; i++) {
			// readAndDispatch returns false once the queue is empty, which ends a round.
			while (display.readAndDispatch()) {
			}
		}
	}

	/**
	 * Tab texts in the container's order across all its folders, such as ["Welcome", "Second"].
	 */
	private static List<String> titles(TabFolderContainer container) {
		// getAllTabs covers every folder, so a split's tabs are included too.
		return Arrays.stream(container.getAllTabs()).map(ContainerTabItem::getText).collect(Collectors.toList());
	}

	/**
	 * Returns the first Tree in a depth-first, parent-before-children walk, or null if the subtree
	 * has none.
	 */
	private static Tree tree(Control control) {
		// The control itself is checked first, so a Tree passed in is returned as is.
		if (control instanceof Tree)
			return (Tree) control;
		// Controls that are not Composites have no children, so an empty array ends the walk
		// there.
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0])
			if (tree(child) != null)
				return tree(child);
		// Reached only when neither the control nor any descendant is a Tree.
		return null;
	}

	/**
	 * Builds a split of two tabs and checks that the restore keeps both the tabs and the split.
	 */
	@Test
	void splitTabsComeBackFromTheSavedSession() {
		TabFolderContainer tabs = window.getTabManager();
		ContainerTabFolder folder = tabs.getActiveFolder();
		// A second tab in the active folder; its title and Welcome selector content let it be
		// recognized after the restore.
		ContainerTabItem second = tabs.addTab(folder, true);
		second.setText("Second");
		second.setControl(WelcomeTabSelector.create(folder));
		// The horizontal split moves the tab into a folder of its own, which the restore must
		// rebuild.
		tabs.splitTab(second, SWT.HORIZONTAL);
		pump();

		// The XML round trip makes the restore work on what a written session would hold, not on
		// the live objects.
		StateSection saved = (StateSection) XStreamSerializer.fromXML(XStreamSerializer.toXml(((Stateful) tabs).saveState()));
		// Only the nested StateSection values go into the SessionManager. The top-level section is
		// passed to createContent below.
		for (Object value : saved.getParams().values())
			if (value instanceof StateSection)
				SessionManager.getInstance().store((StateSection) value);
		// The original second tab is disposed before the restore.
		second.dispose();

		// The restored container gets its own shell, apart from the main window's tab manager.
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		shell.open();
		try {
			// The context supplies both the parent control and the owning window under the keys
			// "parent" and "appWindow".
			TabFolderContainer restored = Stateful.createContent(PrimaryTabFolderContainer.class, saved,
					new TabContext("parent", shell, "appWindow", window));
			pump();
			// "Welcome" is the main window's first tab; "Second" is the tab added above.
			assertEquals(List.of("Welcome", "Second"), titles(restored));
			ContainerTabItem[] restoredTabs = restored.getAllTabs();
			// Compares folder references: two tabs in one folder would mean the split was lost.
			assertFalse(restoredTabs[0].getFolder() == restoredTabs[1].getFolder(), "the split is kept");
			for (ContainerTabItem tab : restoredTabs)
				assertInstanceOf(WelcomeTab.class, tab.getControl());
			// isVisible is true only if the folder and all its ancestors are visible.
			assertTrue(restoredTabs[0].getFolder().isVisible(), "the restore view gave way to the tabs");
		} finally {
			// Disposing the shell also disposes the restored container inside it.
			shell.dispose();
		}
	}

	/**
	 * The tabs on a connection (collection, IntelliShell, aggregation, map-reduce, indexes,
	 * statistics, history, profiler) restored while their server is down come back disabled, as the
	 * other connection tabs do, and are saved again with their connection for the next start; an
	 * IntelliShell opened without a connection comes back without one.
	 */
	@Test
	void tabsRestoredWhileTheServerIsDownKeepTheirConnection() {
		// Port 0 lets the system pick a free port, which the next line reads back from the server.
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		// Keeps the wait short once the server is shut down before the restore.
		config.setServerSelectionTimeout(500);
		// Registered so loadConnection can find the config by its id; the finally block removes it
		// again.
		ConnectionManager.getInstance().getConnections().put(config);
		// Paid mode is switched on for the test and back off in finally, since
		// theFreeEditionNeitherSavesNorRestoresTheSession expects it off.
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		try {
			// The second argument is false in every call in this class.
			OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
			TabFolderContainer tabs = window.getTabManager();
			DocumentTab documents = window.openDocument(connection, "shop", "orders", "test");
			// Gives the collection tab a query, so its saved state holds more than the connection.
			documents.runFind("{qty: 10}", "{}", "{qty: -1}", 0, 0, false, null);
			ContainerTabItem shellTab = tabs.addTab(tabs.getActiveFolder(), true);
			// This shell tab has a connection; the one after it has none and is expected at index
			// 2 of the restored contents.
			shellTab.setControl(new ScriptEditor(tabs.getActiveFolder(), connection, "shop", "db.orders.find()"));
			ContainerTabItem unconnected = tabs.addTab(tabs.getActiveFolder(), true);
			unconnected.setControl(new ScriptEditor(tabs.getActiveFolder(), null, null, ""));
			// The opening calls and the profiler run under PromptCloser, which closes dialogs that
			// appear while they run.
			PromptCloser.closeWhile(display, () -> {
				window.openAggregation(window.getShell(), connection, "shop", "orders", "test");
				window.openMapReduce(window.getShell(), connection, "shop", "orders");
				window.openIndexManager(connection, "shop", "orders");
				window.openCollectionStats(connection, "shop", "orders");
				window.openCollectionHistory(connection, "shop", "orders");
				ContainerTabItem profiler = tabs.addTab(tabs.getActiveFolder(), true);
				profiler.setControl(QueryProfilerTab.create(tabs.getActiveFolder(), connection, "shop", profiler));
				pump();
			});
			// The state is saved while the server is still up, so every tab has its connection
			// when it is saved.
			StateSection saved = (StateSection) XStreamSerializer.fromXML(XStreamSerializer.toXml(((Stateful) tabs).saveState()));
			for (Object value : saved.getParams().values())
				if (value instanceof StateSection)
					SessionManager.getInstance().store((StateSection) value);
			// Disposes the originals of the connection tabs, so only the restored copies are left
			// using the connection.
			for (ContainerTabItem tab : tabs.getAllTabs())
				if (tab.getControl() instanceof ConnectionTabContent || tab.getControl() instanceof AggregationHost
						|| tab.getControl() instanceof MapReduceEditor)
					tab.dispose();
			// The server goes down before the restore, and the loaded connection is reset, so the
			// restored tabs meet a server that is down.
			server.shutdown();
			ConnectionManager.getInstance().reset(config.getId());

			// The layout is set only now, just before the restore uses the shell as its parent.
			shell.setLayout(new GridLayout());
			TabFolderContainer restored = Stateful.createContent(PrimaryTabFolderContainer.class, saved,
					new TabContext("parent", shell, "appWindow", window));
			pump();
			// Welcome tabs are filtered out, leaving one content per tab opened above, in opening
			// order.
			List<AbstractTabContent> contents = Arrays.stream(restored.getAllTabs()).map(ContainerTabItem::getControl)
					.filter(c -> !(c instanceof WelcomeTab)).map(AbstractTabContent.class::cast).collect(Collectors.toList());
			// Nine contents: collection, connected shell, unconnected shell, aggregation,
			// map-reduce, indexes, statistics, history and profiler.
			assertEquals(9, contents.size());
			// Index 2 is the unconnected shell. It is removed here, so the loop below only checks
			// tabs that had a connection.
			assertNull(((SavedState) contents.remove(2).saveState()).get("connectionId"));
			for (AbstractTabContent content : contents) {
				// Each content is checked twice: it must be disabled, and its re-saved XML must
				// still contain the connection id.
				assertTrue(content.isContentDisabled(), content + " is disabled");
				assertTrue(XStreamSerializer.toXml(content.saveState()).contains(config.getId().toString()), content + " keeps its connection");
			}
		} finally {
			PaidEditions.set(false);
			shell.dispose();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/** A restored Index manager tab, selected, with its server up, lists the indexes (it was blank, or threw). */
	@Test
	void aSelectedIndexManagerRestoredWithItsServerUpListsTheIndexes() {
		// A live server is needed, because the restored tab must list real indexes.
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
			// With the default _id index, this makes two indexes on the collection; the assertion
			// below counts on that.
			connection.getDatabase("shop").getCollection("orders").createIndex(new Document("name", 1));
			TabFolderContainer tabs = window.getTabManager();
			// The index manager opens last, so it is the active tab when the state is saved.
			PromptCloser.closeWhile(display, () -> window.openIndexManager(connection, "shop", "orders"));
			StateSection saved = (StateSection) XStreamSerializer.fromXML(XStreamSerializer.toXml(((Stateful) tabs).saveState()));
			for (Object value : saved.getParams().values())
				if (value instanceof StateSection)
					SessionManager.getInstance().store((StateSection) value);
			// Disposes the index manager opened above, which is still the active tab.
			tabs.getActiveTabItem().dispose();
			TabFolderContainer restored = Stateful.createContent(PrimaryTabFolderContainer.class, saved,
					new TabContext("parent", shell, "appWindow", window));
			pump();
			// The first Tree in the restored active content lists one item per index: _id and
			// name, so 2.
			assertEquals(2, tree(restored.getActiveContent()).getItemCount());
		} finally {
			PaidEditions.set(false);
			shell.dispose();
			server.shutdown();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/** A SQL tab opened with no connection comes back without one at the next start (its restore threw on the missing connection id). */
	@Test
	void aSqlTabOpenedWithoutAConnectionComesBackWithoutOne() throws Exception {
		// Set before any SQL tab opens; the other SQL tests in this class set it too.
		AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
		PaidEditions.set(true);
		// Written into the temporary data folder from open(); the finally block deletes it.
		Path file = Path.of(System.getProperty("app.dataDir"), "session.xml");
		AppWindow next = null;
		try {
			// "test" is the only argument, and no connection is passed.
			PromptCloser.closeWhile(display, () -> window.openSqlEditor("test"));
			ContainerTabItem sql = window.getTabManager().getActiveTabItem();
			// Writes the session as it would be found at the next start.
			Files.writeString(file, XStreamSerializer.toXml(((Stateful) window.getTabManager()).saveState()));
			// Disposes the original SQL tab, so a SqlQueryTab found later must come from the file.
			sql.dispose();
			// A second window, created and opened as at the next start, reads the session from the
			// data folder.
			next = new AppWindowFactory().createWindow(new TabContext("display", display));
			next.open();
			pump();
			assertTrue(Arrays.stream(next.getTabManager().getAllTabs()).anyMatch(tab -> tab.getControl() instanceof SqlQueryTab));
		} finally {
			PaidEditions.set(false);
			// next is null if the window was never created, so the dispose is guarded.
			if (next != null)
				next.getShell().dispose();
			Files.deleteIfExists(file);
		}
	}

	/** A collection tab saved with its visual query builder shown comes back with the builder shown, holding its query. */
	@Test
	void aShownQueryBuilderComesBackWithItsTab() {
		// A live server is needed, because the collection tab opens on a real connection.
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
			TabFolderContainer tabs = window.getTabManager();
			PromptCloser.closeWhile(display, () -> {
				DocumentTab tab = window.openDocument(connection, "shop", "orders", "test");
				// toggleVisualBuilder flips the state, so it is called only when the builder is
				// hidden.
				if (!tab.isVisualBuilderShown())
					tab.toggleVisualBuilder();
				((VisualQueryBuilder) find(tab, VisualQueryBuilder.class)).getFilterPanel()
						.addCondition(new FieldCondition("qty", ComparisonOp.GREATER, 5), false);
				// Lets the added condition reach the builder before the state is saved.
				pump();
			});
			// This test does not store the nested sections in the SessionManager; it restores
			// straight from the round-tripped section.
			StateSection saved = (StateSection) XStreamSerializer.fromXML(XStreamSerializer.toXml(((Stateful) tabs).saveState()));
			// A one-slot array, so the lambda below can hand back the builder it finds.
			VisualQueryBuilder[] restored = new VisualQueryBuilder[1];
			// The restore also runs under PromptCloser, so dialogs raised while the tab comes back
			// are closed.
			PromptCloser.closeWhile(display, () -> {
				Stateful.createContent(PrimaryTabFolderContainer.class, saved, new TabContext("parent", shell, "appWindow", window));
				// Polls for up to 60 seconds, until a builder exists in the shell and is visible.
				for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
						&& (restored[0] == null || !restored[0].getVisible());) {
					pump();
					// The builder is looked up again each round, because it may be created or
					// shown only after some pumps.
					restored[0] = (VisualQueryBuilder) find(shell, VisualQueryBuilder.class);
				}
			});
			// The null check comes first, so a builder that never appeared fails here rather than
			// with a NullPointerException.
			assertTrue(restored[0] != null && restored[0].getVisible(), "the builder is shown");
			// The text expected for the condition qty GREATER 5 added above.
			assertEquals("{ \"qty\": { $gt: 5 } }", restored[0].getQueryText());
		} finally {
			PaidEditions.set(false);
			shell.dispose();
			// Disposes the collection tabs opened in the main window, so later tests do not see
			// them.
			for (ContainerTabItem tab : window.getTabManager().getAllTabs())
				if (tab.getControl() instanceof DocumentTab)
					tab.dispose();
			server.shutdown();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/**
	 * Returns the first control of the type in a depth-first walk, the control itself included, or
	 * null if none matches.
	 */
	private static Control find(Control control, Class<?> type) {
		if (type.isInstance(control))
			return control;
		// A control that is not a Composite is a leaf, so an empty array ends the walk there.
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0])
			if (find(child, type) != null)
				return find(child, type);
		// Reached only when nothing in the subtree matches.
		return null;
	}

	/** A saved query loaded in a collection tab and in a SQL tab is still loaded there, named in the header, after the restore. */
	@Test
	void aLoadedSavedQueryComesBackWithItsTab() {
		// A live server is needed, because both tabs open on a real connection.
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		// A saved find whose query is the JSON of a document holding "{qty: 10}"; its name "Ten"
		// is expected in the restored header.
		QueryBookmarkType find = new QueryBookmarkType(new Document("query", "{qty: 10}").toJson());
		find.setName("Ten");
		// A saved SQL query; its name "All orders" is expected in the restored SQL tab's header.
		QueryBookmark sql = new QueryBookmark("select * from orders", Instant.now());
		sql.setName("All orders");
		// Both items are parented to the registry root and attached before any tab opens them.
		for (AbstractHistoryItem saved : List.of(find, sql)) {
			saved.setParentId(SourceRegistry.getRootId());
			SourceRegistry.attachResource(saved, false);
		}
		try {
			OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
			TabFolderContainer tabs = window.getTabManager();
			PromptCloser.closeWhile(display, () -> {
				// The collection tab is opened first and the SQL tab second, the order the
				// expected list keeps.
				window.openDocument(connection, "shop", "orders", "test").openItem(find, true);
				window.openSqlQueryTab(window.getShell(), connection, "shop", "orders", "test").openQueryItem(sql, true);
				pump();
			});
			StateSection saved = (StateSection) XStreamSerializer.fromXML(XStreamSerializer.toXml(((Stateful) tabs).saveState()));
			for (Object value : saved.getParams().values())
				if (value instanceof StateSection)
					SessionManager.getInstance().store((StateSection) value);
			// Disposes every tab showing a bookmarked item, so the names below come only from
			// restored tabs.
			for (ContainerTabItem tab : tabs.getAllTabs())
				if (tab.getControl() instanceof BookmarkedEditor)
					tab.dispose();
			TabFolderContainer restored = Stateful.createContent(PrimaryTabFolderContainer.class, saved,
					new TabContext("parent", shell, "appWindow", window));
			pump();
			// Each restored editor becomes "<item id> <header name>"; an editor with no item gives
			// "null ..." and fails the comparison.
			List<String> names = Arrays.stream(restored.getAllTabs()).map(ContainerTabItem::getControl)
					.filter(BookmarkedEditor.class::isInstance).map(BookmarkedEditor.class::cast)
					.map(editor -> (editor.getItem() == null ? null : editor.getItem().getId()) + " " + editor.getHeader().getBookmarkName()).collect(Collectors.toList());
			// The ids must match the attached items and the names must match those set above, in
			// opening order.
			assertEquals(List.of(find.getId() + " Ten", sql.getId() + " All orders"), names);
		} finally {
			PaidEditions.set(false);
			shell.dispose();
			server.shutdown();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/** A restored collection tab with a loaded saved query and its builder shown stays "orders" after a plain Run (it became "orders*"). */
	@Test
	void aRestoredSavedQueryStaysUnchangedAfterARun() {
		// A live server is needed, because the restored tab must run its query.
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		// The saved find is attached under the registry root, as in the previous test, before the
		// tab opens it.
		QueryBookmarkType find = new QueryBookmarkType(new Document("query", "{qty: 10}").toJson());
		find.setName("Ten");
		find.setParentId(SourceRegistry.getRootId());
		SourceRegistry.attachResource(find, false);
		try {
			OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
			// get(0) is the collection tab, the only tab the action opens.
			DocumentTab restored = assertInstanceOf(DocumentTab.class, restoredAfter(shell, () -> {
				DocumentTab tab = window.openDocument(connection, "shop", "orders", "test");
				tab.toggleVisualBuilder();
				tab.openItem(find, true);
				pump();
			}).get(0));
			// The Run item is found by its text; orElseThrow fails the test if the bar has none.
			org.eclipse.swt.widgets.ToolItem run = Arrays.stream(restored.getActionBar().getItems()).filter(item -> "Run".equals(item.getText())).findFirst().orElseThrow();
			// Listeners may read the event's widget, so the synthetic event names the Run item.
			org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
			click.widget = run;
			PromptCloser.closeWhile(display, () -> {
				// notifyListeners calls the Selection listeners directly, as a click would,
				// without any real input.
				run.notifyListeners(SWT.Selection, click);
				// Waits up to 60 seconds for the run to produce a result.
				for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !restored.hasResult();)
					pump();
				// One more pump after the result, so updates that follow it, such as the tab's
				// title, get processed.
				pump();
			});
			// The title must stay "orders", without the "*" that marks a changed query.
			assertEquals("orders", restored.getTabButton().getText());
		} finally {
			PaidEditions.set(false);
			shell.dispose();
			server.shutdown();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/**
	 * The tabs that the action opens, saved and closed, come back from the saved session in the
	 * shell as at the next start; their contents, in order.
	 */
	private static List<Control> restoredAfter(Shell shell, Runnable open) {
		// Captures the tabs already open, so that only the ones the action adds are disposed and
		// returned.
		TabFolderContainer tabs = window.getTabManager();
		List<ContainerTabItem> before = List.of(tabs.getAllTabs());
		// The action runs under PromptCloser, so dialogs raised while tabs open are closed.
		PromptCloser.closeWhile(display, open);
		// Saved after the action and before any disposal, so the opened tabs are in the session.
		StateSection saved = (StateSection) XStreamSerializer.fromXML(XStreamSerializer.toXml(((Stateful) tabs).saveState()));
		for (Object value : saved.getParams().values())
			if (value instanceof StateSection)
				SessionManager.getInstance().store((StateSection) value);
		// Tabs not present before the action are the ones it opened.
		List<ContainerTabItem> opened = Arrays.stream(tabs.getAllTabs()).filter(tab -> !before.contains(tab)).collect(Collectors.toList());
		opened.forEach(ContainerTabItem::dispose);
		// Built in the caller's shell. The restored container also holds the tabs that were open
		// before the action.
		TabFolderContainer restored = Stateful.createContent(PrimaryTabFolderContainer.class, saved,
				new TabContext("parent", shell, "appWindow", window));
		pump();
		// Skips as many tabs as were open before; with only Welcome open, one is skipped. This
		// assumes they come back first and in order.
		return Arrays.stream(restored.getAllTabs()).skip(before.size()).map(ContainerTabItem::getControl).collect(Collectors.toList());
	}

	/**
	 * The MongoDB -> SQL and SQL -> MongoDB migration tabs come back (they saved no state, and came
	 * back as tabs that could not be restored).
	 */
	@Test
	void migrationTabsComeBackFromTheSavedSession() {
		// Paid mode is on for the test and off again in finally.
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			List<Control> contents = restoredAfter(shell, () -> {
				// Opened in this order, so the To-SQL tab is expected first and the From-SQL tab
				// second.
				window.openTask(TaskType.MIGRATION_TO_SQL);
				window.openTask(TaskType.MIGRATION_FROM_SQL);
			});
			assertEquals(2, contents.size());
			assertInstanceOf(MigrationToSqlTab2.class, contents.get(0));
			assertInstanceOf(MigrationFromSqlTab.class, contents.get(1));
		} finally {
			PaidEditions.set(false);
			shell.dispose();
		}
	}

	/**
	 * The Export and Data Masking tabs come back with their task's units (they saved no state, and
	 * came back as tabs that could not be restored).
	 */
	@Test
	void exportAndDataMaskingTabsComeBackWithTheirUnits() {
		// An export job with one CSV unit on shop.orders; "orders" is then searched for in the
		// restored panel's saved XML.
		ExportJob export = new ExportJob(UUID.randomUUID(), ExportScope.fromMap(new HashMap<>()));
		export.setExportUnits(List.of(ExportContext.create(ExportFormat.CSV, new CollectionItem(UUID.randomUUID(), "shop", "orders"))));
		// A masking job with one unit on shop.customers, whose display name is checked after the
		// restore.
		MaskingJob masking = new MaskingJob();
		masking.getUnits().add(MaskingUnit.create(masking, "shop", "customers"));
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			List<Control> contents = restoredAfter(shell, () -> {
				// Both tabs go through OpenTabsManager into the main window's tab manager, export
				// first.
				OpenTabsManager.getInstance().openExport(window.getTabManager(), ExportTask.create("Nightly", export));
				OpenTabsManager.getInstance().openDataMasking(window.getTabManager(), new DataMaskingTask("Masking", masking));
			});
			assertEquals(2, contents.size());
			// Only the word "orders" is searched for in the re-saved XML, so any unit state that
			// names the collection passes.
			assertTrue(XStreamSerializer.toXml(assertInstanceOf(ExportUnitPanel.class, contents.get(0)).saveState()).contains("orders"));
			// The masking tab's first unit must keep the database and collection it was created
			// with.
			assertEquals("shop.customers", assertInstanceOf(ConnectionHost.class, contents.get(1)).getUnits().get(0).getDisplayName());
		} finally {
			PaidEditions.set(false);
			shell.dispose();
		}
	}

	/**
	 * A Data Compare tab comes back with its pairs (it saved no state, and came back as a tab that
	 * could not be restored).
	 */
	@Test
	void dataCompareTabComesBackWithItsPairs() {
		// One pair, from shop.orders to shop.orders_copy. The target name is what the assertion
		// below reads back.
		ComparisonSet set = new ComparisonSet();
		set.getPairs().add(new ComparisonDescriptor(new ComparisonConfig(new CollectionConfig(UUID.randomUUID(), "shop", "orders", "{}", "{}"),
				new CollectionConfig(UUID.randomUUID(), "shop", "orders_copy", "{}", "{}"), true, null, CompareMode.ALL_FIELDS, null, null)));
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			List<Control> contents = restoredAfter(shell, () -> OpenTabsManager.getInstance().openDataCompare(window.getTabManager(),
					new DataCompareSyncTask("Compare", new DcsUnit(set))));
			assertEquals(1, contents.size());
			// Reads the target collection of the first pair of the restored comparison.
			assertEquals("orders_copy", assertInstanceOf(ComparisonTab.class, contents.get(0)).getResult().getPairs().get(0).getTarget().getCollectionName());
		} finally {
			PaidEditions.set(false);
			shell.dispose();
		}
	}

	/** A Collection History tab comes back on its database and collection (both came back null). */
	@Test
	void collectionHistoryTabComesBackOnItsCollection() {
		// A live server is needed, because the history tab opens on a real connection.
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
			CollectionHistoryTab restored = assertInstanceOf(CollectionHistoryTab.class,
					restoredAfter(shell, () -> {
						window.openCollectionHistory(connection, "shop", "orders");
						// Lets the history tab finish opening before its state is saved.
						pump();
					}).get(0));
			// getCollectionName is expected to give "shop" and getDefaultTitle "orders".
			assertEquals(List.of("shop", "orders"), Arrays.asList(restored.getCollectionName(), restored.getDefaultTitle()));
		} finally {
			PaidEditions.set(false);
			shell.dispose();
			server.shutdown();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/** A Schema tab comes back with its analysis options (it was not saved, and was gone after the restore). */
	@Test
	void schemaTabComesBackWithItsOptions() {
		// Registered only if no factory is found under "AnalysisTab", so a run that already
		// registered one does not add a second.
		if (StatefulFactoryRegistry.getInstance().findFactory("AnalysisTab") == null)
			StatefulFactoryRegistry.getInstance().register(new AnalysisTab());
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			restoredAfter(shell, () -> {
				// The Schema tab opens as the active tab; the value is typed into the first Text
				// of its content.
				window.showSchema();
				((Text) find(window.getTabManager().getActiveTabItem().getControl(), Text.class)).setText("250");
			});
			// The restored AnalysisEditor is searched for in the shell, and its first Text must
			// hold the typed value.
			assertEquals("250", ((Text) find(assertInstanceOf(AnalysisEditor.class, find(shell, AnalysisEditor.class)), Text.class)).getText());
		} finally {
			PaidEditions.set(false);
			shell.dispose();
		}
	}

	/** A restored Schema tab analyses the source picked in it (its source combo came back empty and Run Analysis had no source). */
	@Test
	void aRestoredSchemaTabAnalysesItsSource() {
		// Registered only if no factory is found under "AnalysisTab", as in the previous test.
		if (StatefulFactoryRegistry.getInstance().findFactory("AnalysisTab") == null)
			StatefulFactoryRegistry.getInstance().register(new AnalysisTab());
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		// The name by which the tree item of this connection is found below.
		config.setName("Schema session");
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		PaidEditions.set(true);
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
			// Two databases, each with one document; the test must pick shop.items and not
			// crm.leads.
			connection.getDatabase("crm").getCollection("leads").insertOne(new Document("_id", 1).append("stage", "new"));
			connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1).append("name", "a"));
			// Reloaded so the connection tree lists the new connection.
			window.reloadConnections();
			Tree tree = window.getConnectionTree().getTree();
			AnalysisEditor restored = assertInstanceOf(AnalysisEditor.class, restoredAfter(shell, () -> {
				// The connection's item is selected while the Schema tab opens.
				tree.setSelection(Arrays.stream(tree.getItems()).filter(item -> "Schema session".equals(item.getText())).findFirst().orElseThrow());
				window.showSchema();
				Combo source = (Combo) find(window.getTabManager().getActiveTabItem().getControl(), Combo.class);
				// indexOf gives -1 if the combo has no "shop.items"; the text assertion after the
				// restore then fails.
				source.select(Arrays.asList(source.getItems()).indexOf("shop.items"));
				// Selecting by code fires no SWT Selection event, so one is sent by hand for the
				// combo's listeners.
				source.notifyListeners(SWT.Selection, new Event());
				// The tree selection is cleared before saving, so after the restore only the tab's
				// own state names the source.
				tree.deselectAll();
			}).get(0));
			assertEquals("shop.items", ((Combo) find(restored, Combo.class)).getText());
			restored.runAnalysis();
			Tree result = (Tree) find(restored.getCanvas(), Tree.class);
			// Polls for up to 60 seconds, until the analysis fills the result tree.
			for (long end = System.currentTimeMillis() + 60000; result.getItemCount() == 0 && System.currentTimeMillis() < end;)
				pump();
			// The fields of the one document in shop.items: _id and name.
			assertEquals(List.of("_id", "name"), Arrays.stream(result.getItem(0).getItems()).map(item -> item.getText(0)).collect(Collectors.toList()));
		} finally {
			PaidEditions.set(false);
			shell.dispose();
			server.shutdown();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/** A window disposed with a restored collection tab in it (its display going away) keeps the tab's query in the session (it threw). */
	@Test
	void aWindowDisposedAfterARestoreKeepsTheCollectionTabsQuery() throws Exception {
		// A live server is needed, because the collection tab runs a find on it.
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		PaidEditions.set(true);
		// Written into the temporary data folder and deleted in finally.
		Path file = Path.of(System.getProperty("app.dataDir"), "session.xml");
		try {
			DocumentTab documents = window.openDocument(ConnectionManager.getInstance().loadConnection(config.getId(), false), "shop", "orders", "test");
			// Gives the tab a query whose text is checked in the session after the window goes
			// away.
			documents.runFind("{qty: 10}", "{}", "{}", 0, 0, false, null);
			pump();
			// Written before the tab is disposed, so the file holds the collection tab.
			Files.writeString(file, XStreamSerializer.toXml(((Stateful) window.getTabManager()).saveState()));
			// Disposes the original tab through its tab button, so the tab found in the new window
			// must come from the file.
			documents.getTabButton().dispose();
			// Creating and opening the new window restores the session from the file, as at the
			// next start.
			AppWindow next = new AppWindowFactory().createWindow(new TabContext("display", display));
			next.open();
			pump();
			AbstractTabContent restored = (AbstractTabContent) Arrays.stream(next.getTabManager().getAllTabs()).map(ContainerTabItem::getControl)
					.filter(DocumentTab.class::isInstance).findFirst().orElseThrow();
			// The id under which the restored tab's session is stored, read while the tab still
			// exists.
			String id = restored.getSessionContext().getDescriptor().getId();
			// Disposing the shell is what should store the tab's state in the SessionManager.
			next.getShell().dispose();
			// Loads that stored session by id and reads its content section.
			SavedState state = (SavedState) SessionManager.getInstance().load(id).get(StateSection.CONTENT);
			assertEquals("{qty: 10}", state.get("queryBase"));
		} finally {
			PaidEditions.set(false);
			Files.deleteIfExists(file);
			server.shutdown();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/** A collection tab restored at the next start shows the connection it opened in the connection tree (the tree stayed empty). */
	@Test
	void theConnectionOfARestoredTabShowsInTheTree() throws Exception {
		// A live server is needed, because the collection tab opens on a real connection.
		MongoServer server = MongoLauncher.start(0);
		Connection2 config = new Connection2();
		// The tree item is expected to carry this name once the tab is restored.
		config.setName("Restored session");
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		PaidEditions.set(true);
		Path file = Path.of(System.getProperty("app.dataDir"), "session.xml");
		AppWindow next = null;
		try {
			// The document tab is opened on the newly loaded connection.
			DocumentTab documents = window.openDocument(ConnectionManager.getInstance().loadConnection(config.getId(), false), "shop", "orders", "test");
			pump();
			Files.writeString(file, XStreamSerializer.toXml(((Stateful) window.getTabManager()).saveState()));
			documents.getTabButton().dispose();
			// Reset after the file is written, so the new window must bring the connection back
			// itself.
			ConnectionManager.getInstance().reset(config.getId());
			next = new AppWindowFactory().createWindow(new TabContext("display", display));
			next.open();
			Tree tree = next.getConnectionTree().getTree();
			List<String> names = List.of();
			// Polls for up to 60 seconds, reading the tree's top-level item texts after each pump.
			for (long end = System.currentTimeMillis() + 60000; !names.contains("Restored session") && System.currentTimeMillis() < end;) {
				pump();
				names = Arrays.stream(tree.getItems()).map(item -> item.getText()).collect(Collectors.toList());
			}
			// The message lists the names found, in case the item never shows.
			assertTrue(names.contains("Restored session"), names.toString());
		} finally {
			PaidEditions.set(false);
			// next stays null if creating the window failed, so the dispose is guarded.
			if (next != null)
				next.getShell().dispose();
			Files.deleteIfExists(file);
			server.shutdown();
			ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
		}
	}

	/**
	 * Exit with a SQL tab selected before an import tab closes the window (the exit's close check
	 * disposed the SQL tab's content, which ran its query again as the import tab closed, and threw).
	 */
	@Test
	void exitWithASqlTabSelectedBeforeAnImportTabClosesTheWindow() {
		// Set before the SQL tab opens, as in the other SQL tests.
		AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
		PaidEditions.set(true);
		// A separate window, so closing it leaves the shared window open.
		AppWindow next = new AppWindowFactory().createWindow(new TabContext("display", display));
		next.open();
		try {
			// The SQL tab is opened and remembered before the import tab, then selected again, so
			// it is selected in front of the import tab when the window closes.
			PromptCloser.closeWhile(display, () -> {
				next.openSqlEditor("test");
				ContainerTabItem sql = next.getTabManager().getActiveTabItem();
				next.openTask(TaskType.CSV_IMPORT);
				next.getTabManager().selectTab(sql);
			});
			// close() runs the window's close handling; a disposed shell afterwards means the exit
			// went through.
			next.getShell().close();
			assertTrue(next.getShell().isDisposed());
		} finally {
			PaidEditions.set(false);
			// The shell is disposed only if the close above did not do so.
			if (!next.getShell().isDisposed())
				next.getShell().dispose();
		}
	}

	/**
	 * Exit with the focus in the results of a SQL tab, selected again after another tab, closes the
	 * window (the exit's close check closed one of the results' tabs at each Exit and kept the window).
	 */
	@Test
	void exitWithTheFocusInTheResultsOfASqlTabClosesTheWindow() {
		// Set before the SQL tabs open, as in the other SQL tests.
		AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
		PaidEditions.set(true);
		AppWindow next = new AppWindowFactory().createWindow(new TabContext("display", display));
		next.open();
		try {
			// The first SQL tab, remembered in the next line; a second one is opened after it.
			PromptCloser.closeWhile(display, () -> next.openSqlEditor("test"));
			ContainerTabItem sql = next.getTabManager().getActiveTabItem();
			PromptCloser.closeWhile(display, () -> next.openSqlEditor("test"));
			// Selects the first SQL tab again, after the second was opened.
			next.getTabManager().selectTab(sql);
			pump();
			// Focuses the first CTabFolder in the SQL tab, which holds the results.
			find(sql.getControl(), CTabFolder.class).setFocus();
			pump();
			// Disposed after close() means the close went through on the first Exit.
			next.getShell().close();
			assertTrue(next.getShell().isDisposed());
		} finally {
			PaidEditions.set(false);
			if (!next.getShell().isDisposed())
				next.getShell().dispose();
		}
	}

	@Test
	void theFreeEditionNeitherSavesNorRestoresTheSession() throws Exception {
		// No test leaves paid mode on: every test that sets it resets it in finally, so restore is
		// off here.
		assertFalse(AppWindow.isSessionRestoreEnabled());
		Path file = Path.of(System.getProperty("app.dataDir"), "session.xml");
		// A session file that a paid edition would restore.
		Files.writeString(file, XStreamSerializer.toXml(((Stateful) window.getTabManager()).saveState()));
		// The window is created but not opened.
		AppWindow next = new AppWindowFactory().createWindow(new TabContext("display", display));
		pump();
		try {
			// Only the Welcome tab shows, though a session file exists.
			assertEquals(List.of("Welcome"), titles(next.getTabManager()));
			// The file is deleted first, so its absence afterwards shows that closing wrote
			// nothing.
			Files.delete(file);
			next.handleClose();
			assertFalse(Files.exists(file));
		} finally {
			pump();
			next.getShell().dispose();
		}
	}

	/** An operations tab saved without its tree weights comes back with the default ones (it came back with none). */
	@Test
	void anOperationsTabSavedWithoutItsWeightsComesBackWithTheDefaultOnes() {
		// A separate window gives the view a parent and owner; it is disposed in finally.
		AppWindow next = new AppWindowFactory().createWindow(new TabContext("display", display));
		try {
			// An empty map means the settings carry no saved weights.
			Stateful panel = new OperationsTabSettings(new HashMap<>()).createView(new TabContext("parent", next.getShell(), "appWindow", next));
			// Each of the two tree weights is expected to default to 1.
			assertEquals(List.of(1, 1), panel.saveState().getParams().get("treeViewWeights"));
		} finally {
			pump();
			next.getShell().dispose();
		}
	}
}
