package t3.eldanex.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.LicensedEdition;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import io.netty.channel.Channel;
import stubs.MongoLauncher;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.state.TabContext;

/**
 * The toolbar's Query Profiler entry: the profiler is not in the free edition, so it asks for the
 * upgrade and opens no tab. Behind the gate it opens on the database selected in the connection
 * tree, shows its profiling level, turns profiling on and off, and lists the profiled operations
 * grouped by query and the operations of the selected group, and by query shape with their hash.
 */
class QueryProfilerJobTest {

    @Test
    void theProfilerAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openQueryProfiler());

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    /**
     * Behind the gate, with nothing selected in the connection tree, the profiler asks for a
     * connection to be selected first and opens no tab (its tab had no connection to pick).
     */
    @Test
    void behindTheGateTheProfilerWithNothingSelectedAsksForAConnection() {
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        int tabs = window.getTabManager().getActiveFolder().getTabs().length;
        try {
            assertEquals(List.of("Query Profiler"), PromptCloser.closeWhile(window.getShell().getDisplay(), window::openQueryProfiler));
            assertEquals(tabs, window.getTabManager().getActiveFolder().getTabs().length);
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
        }
    }

    /**
     * The stand-in has no profile command (it answers error 59, "no such command: 'profile'") and
     * lets no client write system.profile: here the server answers profile as MongoDB does and,
     * while the level is 1, records each find in system.profile as a 150 ms query.
     */
    static class ProfilingBackend extends MongoLauncher.StandInBackend {
        int level;

        @Override
        public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
            if ("profile".equals(command)) {
                Document reply = new Document("was", level).append("slowms", 100).append("ok", 1.0);
                int asked = ((Number) query.get("profile")).intValue();
                level = asked < 0 ? level : asked;
                return reply;
            }
            if ("find".equals(command) && level > 0) {
                MongoDatabase database = resolveDatabase(databaseName);
                MongoCollection<?> profile = database.resolveCollection("system.profile", false);
                (profile != null ? profile : database.createCollectionOrThrowIfExists("system.profile")).addDocument(new Document("_id", new ObjectId())
                        .append("op", "query").append("ns", databaseName + "." + query.get("find")).append("millis", 150).append("ts", Instant.now())
                        .append("command", new Document("find", query.get("find")).append("filter", query.get("filter")).append("projection", query.get("projection"))).append("planSummary", "COLLSCAN").append("queryHash", "5A1E2B3C"));
            }
            return super.handleCommand(channel, databaseName, command, query);
        }
    }

    @Test
    void behindTheGateTheProfilerOfTheSelectedDatabaseTurnsOnListsItsGroupedQueriesAndTurnsOff() {
        ProfilingBackend backend = new ProfilingBackend();
        MongoServer server = new MongoServer(backend);
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setName("Profiled server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("archive").getCollection("orders").insertOne(new org.bson.Document("qty", 1));
        connection.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("qty", 5));
        Display display = Display.getDefault();
        List<String> seen = new ArrayList<>();
        // the confirmations of turning the profiler on and off are answered with OK
        Runnable confirm = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    Button ok = shell.isVisible() && shell.getText().endsWith("database profiler") ? button(shell, "OK") : null;
                    if (ok != null) {
                        seen.add(shell.getText());
                        ok.notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        };
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            tree.setSelection(child(child(tree.getItems(), "Profiled server").getItems(), "shop"));
            // the query code is read in the shell's language (the language last picked is kept)
            t3.utils.preferences.PreferencesManager.getInstance().getStore("CodeGeneration").storeProperty("lastSelectedLanguage", "MongoDB Shell");
            display.timerExec(200, confirm);
            window.openQueryProfiler();
            QueryProfilerTab tab = (QueryProfilerTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            // the status is shown with the first (empty) load of the groups, which is let finish
            waitFor(display, () -> tab.resultsTable.table != null);
            long settled = System.currentTimeMillis() + 1500;
            waitFor(display, () -> System.currentTimeMillis() > settled);
            seen.add(tab.database + " profiler " + (tab.profilerToggle.isSelected() ? "on" : "off"));

            tab.profilerToggle.notifyListeners(SWT.MouseUp, new Event());
            seen.add("level " + backend.level + ", " + (tab.profilerToggle.isSelected() ? "on" : "off"));
            connection.getDatabase("shop").getCollection("orders").find(new org.bson.Document("qty", 5)).projection(new org.bson.Document("qty", 1)).first();
            connection.getDatabase("shop").getCollection("orders").find(new org.bson.Document("qty", 5)).projection(new org.bson.Document("qty", 1)).first();
            tab.refreshData(false);
            waitFor(display, () -> tables(tab).get(0).getItemCount() > 0);
            Table groups = tables(tab).get(0);
            seen.add(String.join(" | ", groups.getItem(0).getText(0), groups.getItem(0).getText(1).replaceAll("\\s", ""), groups.getItem(0).getText(2),
                    groups.getItem(0).getText(5), groups.getItem(0).getText(6)));
            Event select = new Event();
            select.item = groups.getItem(0);
            groups.setSelection(0);
            groups.notifyListeners(SWT.Selection, select);
            waitFor(display, () -> tables(tab).get(tables(tab).size() - 1).getItemCount() > 0);
            Table operations = tables(tab).get(tables(tab).size() - 1);
            seen.add(operations.getItemCount() + " operations");
            // the query code of the group's find keeps its projection
            waitFor(display, () -> code(tab).contains("find("));
            seen.add(code(tab).replaceAll("\\s", "").contains("{\"qty\":5},{\"qty\":1}") ? "projection kept" : code(tab));
            // grouped by query shape, the group shows the hash its entries share
            tab.queryShapeButton.setSelection(true);
            tab.queryShapeButton.notifyListeners(SWT.Selection, new Event());
            waitFor(display, () -> tables(tab).get(0).getColumnCount() == 8 && tables(tab).get(0).getItemCount() > 0);
            seen.add(tables(tab).get(0).getColumn(1).getText() + " " + tables(tab).get(0).getItem(0).getText(1));

            tab.profilerToggle.notifyListeners(SWT.MouseUp, new Event());
            seen.add("level " + backend.level + ", " + (tab.profilerToggle.isSelected() ? "on" : "off"));
        } finally {
            display.timerExec(-1, confirm);
            LicensedEdition.revoke();
            while (display.readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
        assertEquals(List.of("shop profiler off", "Enabling database profiler", "level 1, on",
                "\"shop.orders\" | {\"find\":\"orders\",\"filter\":{\"qty\":5},\"projection\":{\"qty\":1}} | 2 | 150 ms | \"COLLSCAN\"", "2 operations", "projection kept", "Query Hash \"5A1E2B3C\"",
                "Disabling database profiler", "level 0, off"), seen);
    }

    /** The texts of the code editors under the control (the query code panel's). */
    private static String code(Control control) {
        if (control instanceof t3.utils.editor.code.CodeEditor) {
            return ((t3.utils.editor.code.CodeEditor) control).getText();
        }
        StringBuilder text = new StringBuilder();
        if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(child -> text.append(code(child)));
        }
        return text.toString();
    }

    /** A page asked for before a query is set loads nothing and leaves the panel free for the next one. */
    @Test
    void aPageAskedForWithoutAQueryLeavesThePanelFree() {
        Shell shell = new Shell(Display.getDefault());
        try {
            DocumentsPanel panel = new DocumentsPanel(new Composite(shell, SWT.NONE), null, ProfilerTable.GROUP_BY_TABLE);
            panel.startLoad(50, 0);
            assertFalse(panel.isBusy());
        } finally {
            shell.dispose();
        }
    }

    private static void waitFor(Display display, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private static List<Table> tables(Control control) {
        List<Table> found = new ArrayList<>();
        if (control instanceof Table) {
            found.add((Table) control);
        } else if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(child -> found.addAll(tables(child)));
        }
        return found;
    }

    private static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            Button found = child instanceof Button && text.equals(((Button) child).getText()) ? (Button) child
                    : child instanceof Composite ? button((Composite) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The child item with the text, its children read as a click on its arrow reads them. */
    private static TreeItem child(TreeItem[] items, String text) {
        TreeItem item = Arrays.stream(items).filter(candidate -> text.equals(candidate.getText())).findFirst().orElseThrow();
        Event expand = new Event();
        expand.item = item;
        item.getParent().notifyListeners(SWT.Expand, expand);
        item.setExpanded(true);
        return item;
    }
}
