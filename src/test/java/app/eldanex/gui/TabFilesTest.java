package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.aggregation.AggregationHost;
import t3.eldanex.gui.mapreduce.MapReduceEditor;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.state.TabContext;

/**
 * Saving a tab's script to its file and opening a file in a tab, through the main window: save
 * writes the tab's text and clears its modified mark, and opening a file in a tab of a feature the
 * free edition lacks answers with the upgrade prompt.
 */
class TabFilesTest {

	private MongoServer server;
	private Display display;
	private AppWindow window;
	private OpenConnection connection;
	private MapReduceEditor editor;
	private final List<String> prompts = new ArrayList<>();
	private Runnable closePrompts;

	@BeforeEach
	void start() {
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		display = Display.getDefault();
		window = new AppWindowFactory().createWindow(new TabContext("display", display));
		ContainerTabFolder folder = window.getTabManager().getActiveFolder();
		connection = new OpenConnection(config);
		editor = new MapReduceEditor(window, folder, connection, "shop", "orders");
		List<Shell> before = List.of(display.getShells());
		closePrompts = new Runnable() {
			public void run() {
				for (Shell prompt : display.getShells()) {
					if (!before.contains(prompt) && !prompt.isDisposed()) {
						prompts.add(prompt.getText());
						prompt.close();
					}
				}
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, closePrompts);
	}

	@AfterEach
	void stop() {
		display.timerExec(-1, closePrompts);
		// the window's parts finish their deferred steps before it goes
		while (display.readAndDispatch()) {
		}
		window.getShell().dispose();
		server.shutdown();
	}

	@Test
	void saveWritesTheTabsTextToItsFile() throws Exception {
		Path file = Files.createTempFile("job", ".json");
		editor.setFilePath(file.toString());
		editor.setModified(true);

		window.save(editor);

		assertEquals(editor.getEditorText(), Files.readString(file));
		assertFalse(editor.hasUnsavedChanges());
		assertEquals(List.of(), prompts);
		Files.delete(file);
	}

	@Test
	void openingAFileInALockedTabAsksForTheUpgrade() throws Exception {
		Path file = Files.createTempFile("job", ".json");
		Files.writeString(file, "{}");

		window.openRecentFile(editor, file.toString());

		assertEquals(List.of("Upgrade to unlock"), prompts);
		assertNull(editor.getFilePath());
		assertTrue(Files.exists(file));
		Files.delete(file);
	}

	/** The controls of the type under the control, in the order of the widget tree. */
	private static <T> List<T> controls(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(controls(child, type));
		return found;
	}

	/**
	 * An edited map-reduce or aggregation editor shows "*" after its tab's title, as the other
	 * editors do; saving the map-reduce job takes it away.
	 */
	@Test
	void anEditedEditorsTabShowsItsUnsavedChanges() throws Exception {
		Path file = Files.createTempFile("job", ".json");
		// a user who has seen the aggregation editor's tour
		t3.utils.preferences.AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
		PaidEditions.run(() -> {
			MapReduceEditor mapReduce = window.openMapReduce(window.getShell(), connection, "shop", "orders");
			Text query = controls(mapReduce, Text.class).stream().filter(text -> "{ }".equals(text.getText())).findFirst().orElseThrow();
			query.setText("{ qty: 1 }");
			assertEquals("Map-Reduce*", mapReduce.getTabItem().getText());
			mapReduce.setFilePath(file.toString());
			window.save(mapReduce);
			assertEquals("Map-Reduce", mapReduce.getTabItem().getText());

			AggregationHost aggregation = window.openAggregation(window.getShell(), connection, "shop", "orders", "test");
			ToolItem addStage = controls(aggregation, ToolBar.class).stream().flatMap(bar -> List.of(bar.getItems()).stream())
					.filter(item -> "Add stage".equals(item.getText())).findFirst().orElseThrow();
			Event event = new Event();
			event.widget = addStage;
			addStage.notifyListeners(SWT.Selection, event);
			assertEquals("Aggregation*", aggregation.getTabItem().getText());
		});
		Files.delete(file);
	}
}
