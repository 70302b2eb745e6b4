package t3.utils.export.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import convert.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.state.TabContext;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * A SQL import opened on a connection of the MongoDB stand-in: the columns of the source table show
 * their SQL types, Run before a target collection is chosen says what is missing, and an existing
 * collection is a valid target.
 */
class SqlImportJobTest {

    @Test
    void theColumnsShowTheirSqlTypesAndRunAsksForTheTarget() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("sqlimport").toString());
        MongoServer server = MongoLauncher.start(0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
        try {
            FocusControl folder = window.getTabManager().getActiveFolder();
            ButtonCallbacks item = window.getTabManager().addTab(folder, true);
            SqlImportTab2 tab = SqlImportTab2.create(folder, item,
                    ConnectionManager.getInstance().loadConnection(config.getId(), false), null, null);
            dispatchUntil(display, () -> tab.targetConnection != null);

            try (Statement s = jdbc.createStatement()) {
                s.execute("CREATE TABLE customers (id INTEGER PRIMARY KEY, name TEXT)");
            }
            SqlConnectionInfo info = new SqlConnectionInfo();
            info.setSqlFormat(SqlFormat.POSTGRE);
            tab.sqlConnection = new SqlConnection(info, jdbc);
            tab.setSourceLocation(null, "main", "customers");
            dispatchUntil(display, () -> tab.columnViewer.getTable().getItemCount() == 2);
            assertEquals(List.of("INTEGER", "TEXT"), Arrays.stream(tab.columnViewer.getTable().getItems())
                    .map(row -> row.getText(1)).collect(Collectors.toList()));

            List<String> shown = new ArrayList<>();
            Runnable[] closer = new Runnable[1];
            closer[0] = () -> {
                for (Shell shell : display.getShells()) {
                    if (shell != window.getShell() && shell.isVisible()) {
                        shown.add(shell.getText() + ": " + texts(shell));
                        shell.close();
                    }
                }
                display.timerExec(300, closer[0]);
            };
            display.timerExec(300, closer[0]);
            try {
                ToolItem run = toolItem(tab, "Run");
                Event event = new Event();
                event.widget = run;
                run.notifyListeners(SWT.Selection, event);
            } finally {
                display.timerExec(-1, closer[0]);
            }
            assertEquals(1, shown.size());
            assertTrue(shown.get(0).startsWith("Cannot run task: ") && shown.get(0).contains("The database name can't be empty"),
                    shown.get(0));

            // A collection that exists is a target too: the insertion mode says what becomes of its documents.
            ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").createCollection("people");
            tab.importUnit.getTarget().setTargetDatabase("shop");
            tab.importUnit.getTarget().setTargetCollection("people");
            assertEquals(List.of(), tab.importUnit.validate(tab.targetConnection).stream()
                    .filter(issue -> issue.title.equals("Invalid collection name")).map(issue -> issue.description).collect(Collectors.toList()));
        } finally {
            jdbc.close();
            window.getShell().dispose();
            ConnectionManager.getInstance().getOpenConnections().forEach(Connection3::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    private static void dispatchUntil(Display display, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            while (display.readAndDispatch()) {
            }
            Thread.sleep(20);
        }
    }

    private static String texts(Composite parent) {
        StringBuilder texts = new StringBuilder();
        for (Control child : parent.getChildren()) {
            if (child instanceof Text) {
                texts.append(((Text) child).getText()).append(' ');
            } else if (child instanceof Composite) {
                texts.append(texts((Composite) child));
            }
        }
        return texts.toString();
    }

    private static ToolItem toolItem(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            ToolItem item = child instanceof ToolBar ? Arrays.stream(((ToolBar) child).getItems())
                    .filter(tool -> text.equals(tool.getText())).findFirst().orElse(null)
                    : child instanceof Composite ? toolItem((Composite) child, text) : null;
            if (item != null) {
                return item;
            }
        }
        return null;
    }
}
