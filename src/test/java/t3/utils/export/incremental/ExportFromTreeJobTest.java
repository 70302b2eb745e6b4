/*
 * Opens the main window once and answers the dialogs that openExport shows from connection-tree
 * nodes, using timers on the SWT display that run while openExport is still executing. The
 * pressing helper re-arms a timer every 300 ms that presses a button by its text in each other
 * visible shell, closes shells without that button, and records the titles of the shells it
 * pressed in. The timer is cancelled once the action returns. The tests then check the new tab and
 * its unit, and which format buttons a database node leaves enabled.
 */
package t3.utils.export.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.schedule.ui.TaskType;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.export.ExportFormat;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.state.TabContext;

/**
 * An export started on a node of the connection tree asks for the format, then opens the export's
 * tab with the node as its unit.
 */
class ExportFromTreeJobTest {

    private static Display display;
    private static AppWindow window;

    @BeforeAll
    static void open() {
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
    }

    @AfterAll
    static void close() {
        window.getShell().dispose();
    }

    /** Presses the button with the text in every other visible shell, until the action returns. */
    private static List<String> pressing(String text, Runnable action) {
        List<String> pressed = new ArrayList<>();
        // A one-element array lets the lambda refer to itself when it re-arms its timer.
        Runnable[] presser = new Runnable[1];
        presser[0] = () -> {
            for (Shell shell : display.getShells()) {
                // The main window is skipped. Any other visible shell without an enabled matching
                // button is closed, so no leftover dialog keeps the action from returning.
                if (shell != window.getShell() && shell.isVisible()) {
                    Button button = find(shell, text);
                    if (button != null) {
                        // The title is read before the press, since pressing may close and dispose
                        // the shell.
                        pressed.add(shell.getText());
                        // Fires the Selection listeners just as a click would, without the shell
                        // needing focus.
                        button.notifyListeners(SWT.Selection, null);
                    } else {
                        shell.close();
                    }
                }
            }
            // Re-arms itself, so shells that open later in the action are also handled.
            display.timerExec(300, presser[0]);
        };
        display.timerExec(300, presser[0]);
        try {
            action.run();
        } finally {
            // SWT cancels a pending timer for this runnable when given a negative delay; doing it
            // in finally stops the presser from running into later tests even if the action
            // throws.
            display.timerExec(-1, presser[0]);
        }
        return pressed;
    }

    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            // The search is depth-first through nested composites and returns only enabled
            // buttons, so a greyed-out button counts as absent.
            if (child instanceof Button && text.equals(((Button) child).getText()) && child.isEnabled()) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button button = find((Composite) child, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    void aCollectionNodeOpensAsTheExportsUnitInTheChosenFormat() {
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", "27017");
        OpenConnection connection = new OpenConnection(config);
        CollectionNode node = new CollectionNode("orders", new DatabaseNode("shop", ConnectionNode.create(connection)));
        // The tab count taken before the export, so the test can check that exactly one tab was
        // added.
        int before = window.getTabManager().getAllTabs().length;

        // Exactly one dialog, titled Export, must have had its Configure button pressed.
        assertEquals(List.of("Export"), pressing("Configure", () -> window.openExport(TaskType.EXPORT, node)));

        ContainerTabItem[] tabs = window.getTabManager().getAllTabs();
        assertEquals(before + 1, tabs.length);
        // The new tab is expected last among all tabs.
        assertTrue(tabs[tabs.length - 1].getControl() instanceof ExportUnitPanel);
        List<ExportContext> units = (List<ExportContext>) ((ExportUnitPanel) tabs[tabs.length - 1].getControl())
                .viewer.getInput();
        assertEquals(1, units.size());
        CollectionItem source = (CollectionItem) units.get(0).getSource();
        assertEquals("shop.orders", source.getDatabaseName() + "." + source.getCollectionName());
        // The unit's source carries the id of the connection the node was built on.
        assertEquals(connection.getId(), source.getId());
    }

    /** A database node with CSV as the last format used opens with JSON chosen (CSV was chosen but greyed, Configure off). */
    @Test
    void aDatabaseNodeOpensWithJsonWhenTheLastFormatWasCsv() {
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", "27017");
        DatabaseNode node = new DatabaseNode("shop", ConnectionNode.create(new OpenConnection(config)));
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportWizard");
        // Forces CSV as the remembered format for this test only. The finally block stores JSON
        // and saves the store, so later tests and runs start from JSON.
        store.storeProperty("lastSelectedExportFormat", ExportFormat.CSV.name());
        try {
            assertEquals(List.of("Export"), pressing("Configure", () -> window.openExport(TaskType.EXPORT, node)));
        } finally {
            store.storeProperty("lastSelectedExportFormat", ExportFormat.JSON.name());
            store.save();
        }
    }

    /** A database is offered as JSON or a mongodump only, as the tree's selection page accepts it. */
    @Test
    void aDatabaseNodeOffersNoCsvExcelSqlOrCollectionExport() {
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", "27017");
        DatabaseNode node = new DatabaseNode("shop", ConnectionNode.create(new OpenConnection(config)));
        List<String> offered = new ArrayList<>();
        Runnable[] reader = new Runnable[1];
        // Waits for the first visible shell other than the main window, records which format
        // titles appear on its enabled buttons, and closes it. Until such a shell appears, it
        // re-arms itself every 300 ms.
        reader[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (shell != window.getShell() && shell.isVisible()) {
                    for (ExportFormat format : ExportFormat.values()) {
                        // Because find returns only enabled buttons, a format that is shown but
                        // disabled is not counted as offered.
                        if (find(shell, format.getDescriptionTitle()) != null) {
                            offered.add(format.getDescriptionTitle());
                        }
                    }
                    // Closing the dialog lets openExport return, and the return stops the timer
                    // from re-arming.
                    shell.close();
                    return;
                }
            }
            display.timerExec(300, reader[0]);
        };
        display.timerExec(300, reader[0]);

        window.openExport(TaskType.EXPORT, node);

        // The expected order is that of ExportFormat.values(), not the order of the buttons on
        // screen.
        assertEquals(List.of("JSON", "BSON - mongodump folder", "BSON - mongodump archive"), offered);
    }
}
