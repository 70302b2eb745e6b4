package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.analysis.ui.AnalysisOptionsPage;
import app.analysis.ui.AnalysisTab;
import app.schedule.ui.TaskType;
import app.utils.LicensedEdition;
import t3.eldanex.mongodb.query.QueryCondition;
import t3.eldanex.mongodb.query.VisualQueryBuilder;
import t3.utils.preferences.PropertyStore;
import t3.utils.state.StatefulFactoryRegistry;
import t3.utils.state.TabContext;

/**
 * Screens at the main window's own size, behind the licence gate: the connection manager's list,
 * the unit table of both migration tabs, the schema explorer's result tree and options and the
 * Tasks tab's list get the room of their window instead of a squeezed box; the tool bars of the
 * collection tab (the paging bar among them) and of the current operations are not clipped by their
 * host, and the visual query builder's query, projection and sort show their content; the split of
 * the collection tab is kept for the next start.
 */
class ScreenLayoutTest {

	private static Display display;
	private static AppWindow window;

	@BeforeAll
	static void open() {
		LicensedEdition.grant();
		display = Display.getDefault();
		window = new AppWindowFactory().createWindow(new TabContext("display", display));
		window.open();
	}

	@AfterAll
	static void close() {
		pump();
		window.getShell().dispose();
		LicensedEdition.revoke();
	}

	/** Closes the tab that the test opened (the Welcome tab stays). */
	@AfterEach
	void closeTab() {
		t3.utils.aq.tabfolder.ContainerTabFolder folder = window.getTabManager().getActiveFolder();
		if (folder.getSelection() != folder.getTabs()[0])
			folder.getSelection().dispose();
		pump();
	}

	private static void pump() {
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/** The controls of the type under the control, in the order of the widget tree. */
	private static <T> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				find(child, type, found);
		return found;
	}

	private static Control openedTab(Runnable opener) {
		PromptCloser.closeWhile(display, opener);
		pump();
		return window.getTabManager().getActiveFolder().getSelection().getControl();
	}

	@Test
	void theConnectionManagerShowsItsList() {
		int[] height = new int[1];
		Runnable inspect = new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell shell : display.getShells())
					if ("Connection Manager".equals(shell.getText()) && shell.isVisible()) {
						height[0] = find(shell, Tree.class, new ArrayList<>()).get(0).getSize().y;
						shell.close();
					}
			}
		};
		display.timerExec(1000, inspect);
		window.openConnectionManager();
		display.timerExec(-1, inspect);
		assertTrue(height[0] > 150, "list height " + height[0]);
	}

	@Test
	void bothMigrationTabsShowTheirUnitTable() {
		for (TaskType type : List.of(TaskType.MIGRATION_FROM_SQL, TaskType.MIGRATION_TO_SQL)) {
			Table units = find(openedTab(() -> window.openTask(type)), Table.class, new ArrayList<>()).get(0);
			assertTrue(units.getSize().y > 300, type + ": " + units.getSize());
			if (type == TaskType.MIGRATION_FROM_SQL)
				closeTab();
		}
	}

	@Test
	void theSchemaExplorerShowsItsResultTreeAndWholeOptionFields() {
		if (StatefulFactoryRegistry.getInstance().findFactory("AnalysisTab") == null)
			StatefulFactoryRegistry.getInstance().register(new AnalysisTab());
		Control explorer = openedTab(window::showSchema);
		Tree result = find(explorer, Tree.class, new ArrayList<>()).get(0);
		assertTrue(result.getSize().x > 200 && result.getSize().y > 300, result.getSize().toString());
		for (Control option : find(find(explorer, AnalysisOptionsPage.class, new ArrayList<>()).get(0), Control.class, new ArrayList<>()))
			if ((option instanceof Label || option instanceof Text || option instanceof Combo) && option.isVisible())
				assertTrue(option.getSize().x >= option.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, option + " " + option.getSize());
	}

	@Test
	void theTasksTabShowsItsListWithAllColumns() {
		Tree tasks = find(openedTab(window::showTasks), Tree.class, new ArrayList<>()).get(0);
		int columns = Arrays.stream(tasks.getColumns()).mapToInt(TreeColumn::getWidth).sum();
		assertTrue(tasks.getSize().y > 300 && columns <= tasks.getClientArea().width, tasks.getSize() + ", columns " + columns);
	}

	/** No host of a shown tool bar of the tab is lower than the bar. */
	private static void assertToolBarsWhole(Control tab) {
		for (ToolBar bar : find(tab, ToolBar.class, new ArrayList<>()))
			for (Control host = bar; host != tab && bar.isVisible() && bar.getSize().y > 0; host = host.getParent())
				assertTrue(host.getSize().y >= bar.getSize().y, host + " " + host.getSize() + " clips " + bar.getSize());
	}

	@Test
	void theCollectionTabShowsItsToolBarsWholeAndItsQueryBuildersParts() {
		de.bwaldvogel.mongo.MongoServer server = stubs.MongoLauncher.start(0);
		app.utils.connman.Connection2 config = new app.utils.connman.Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		try {
			Control tab = openedTab(() -> window.openDocument(new app.utils.connman.OpenConnection(config), "shop", "orders", "test"));
			assertToolBarsWhole(tab);
			((CollectionTab) tab).toggleVisualBuilder();
			VisualQueryBuilder builder = find(tab, VisualQueryBuilder.class, new ArrayList<>()).get(0);
			builder.getFilterPanel().addDefaultCondition();
			pump();
			for (Composite part : List.of(builder.getFilterPanel(), builder.getProjectionPanel(), builder.getSortPanel()))
				assertTrue(part.getSize().y >= part.computeSize(part.getSize().x, SWT.DEFAULT).y, part + " " + part.getSize());
			// the field and operator combos keep half their width at least, the value box (on its own line) the width of its type button and text
			Control[] boxes = find(builder, QueryCondition.class, new ArrayList<>()).get(0).getChildren();
			for (Control combo : List.of(boxes[1], boxes[2]))
				assertTrue(combo.getSize().x >= combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x / 2, combo + " " + combo.getSize() + " in " + window.getShell().getSize());
			Control value = boxes[5];
			assertTrue(value.getSize().x >= value.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, value + " " + value.getSize() + " in " + window.getShell().getSize());
		} finally {
			server.shutdown();
		}
	}

	/**
	 * The split is written to the collection tabs' settings file, which the next start reads (the
	 * file of the data folder where the run first read the store).
	 */
	@Test
	void theCollectionTabsSplitIsInTheSettingsFileForTheNextStart() throws Exception {
		de.bwaldvogel.mongo.MongoServer server = stubs.MongoLauncher.start(0);
		app.utils.connman.Connection2 config = new app.utils.connman.Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		try {
			CollectionTab tab = (CollectionTab) openedTab(() -> window.openDocument(new app.utils.connman.OpenConnection(config), "shop", "orders", "test"));
			tab.toggleVisualBuilder();
			pump();
			Field file = PropertyStore.class.getDeclaredField("file");
			file.setAccessible(true);
			Path settings = (Path) file.get(tab.log);
			Files.deleteIfExists(settings);
			tab.sash.setWeights(new int[] { 300, 700 });
			pump();
			Properties saved = new Properties();
			try (InputStream in = Files.newInputStream(settings)) {
				saved.load(in);
			}
			assertEquals("300", saved.getProperty("left_weight"));
		} finally {
			server.shutdown();
		}
	}

	@Test
	void theCurrentOperationsShowTheirToolBar() {
		de.bwaldvogel.mongo.MongoServer server = stubs.MongoLauncher.start(0);
		app.utils.connman.Connection2 config = new app.utils.connman.Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		try {
			// the in-memory server refuses the read: its error is closed as it comes
			Control[] tab = new Control[1];
			PromptCloser.closeWhile(display, () -> {
				tab[0] = openedTab(() -> window.openCurrentOperations(new app.utils.connman.OpenConnection(config)));
				pump();
			});
			assertToolBarsWhole(tab[0]);
		} finally {
			server.shutdown();
		}
	}
}
