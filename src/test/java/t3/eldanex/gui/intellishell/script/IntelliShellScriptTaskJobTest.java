/*
 * Tests IntelliShell script tasks from end to end: the main window's task entry in the free
 * edition, the script tab's unit tabs, copying a script job, and running units through mongosh
 * against a MongoLauncher server. The run tests follow one pattern: register a Connection2 on the
 * server's port in the ConnectionManager registry, set app.shellPath to the mongosh binary, start
 * the job with runScriptJob, then pump the SWT display with waitFor until the last operations in
 * the operations view finish. Each test undoes that shared state in finally by clearing the
 * property, disposing the window, removing its connections and stopping the server. They are
 * skipped through an assumption when mongosh is not executable under tools/mongosh.
 */
package t3.eldanex.gui.intellishell.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.schedule.ui.TaskType;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.eldanex.gui.scripts.ScriptJob;
import t3.eldanex.gui.scripts.ScriptJobUnit;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.exec.ShellResolver;
import t3.utils.export.items.DatabaseItem;
import t3.utils.operations.Operation;
import t3.utils.state.TabContext;

/**
 * A new IntelliShell script task from the main window: script tasks are not in the free edition,
 * so it asks for the upgrade and opens no tab. A running script unit stops when its operation is
 * cancelled.
 */
class IntelliShellScriptTaskJobTest {

    @Test
    void scriptTaskAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        // The window is created but not opened. closeWhile runs openTask and returns the texts of
        // the prompts it closed, which must be the single upgrade prompt.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openTask(TaskType.INTELLISHELL_SCRIPT));

        assertEquals(List.of("Upgrade to unlock"), prompts);
        // No tab is added: the folder's tab count is the same as before the call.
        assertEquals(tabs, folder.getTabs().length);
    }

    /**
     * Depth-first search for the first CTabFolder in a control tree, the control itself included,
     * returning null when there is none; controls that are not Composites have no children, hence
     * the empty array.
     */
    private static CTabFolder unitTabs(Control control) {
        if (control instanceof CTabFolder) {
            return (CTabFolder) control;
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            CTabFolder found = unitTabs(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Add unit opens the new unit's tab, where its script source and target are set. */
    @Test
    void addUnitOpensTheTabOfTheUnit() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        // addTab adds an item to the active folder, which create then fills with the script tab.
        ContainerTabItem item = window.getTabManager().addTab(folder, true);
        item.setText(TaskType.INTELLISHELL_SCRIPT.getDescription());
        IntelliShellScriptTab tab = IntelliShellScriptTab.create(folder, item);

        // The unit targets database shop on a random connection id; no server is needed just to
        // open its tab.
        tab.addUnit(new DatabaseItem(UUID.randomUUID(), "shop"));

        // The first CTabFolder inside the script tab holds the overview tab followed by one tab
        // per unit, numbered from 1.
        CTabFolder units = unitTabs(tab);
        assertEquals(List.of("IntelliShell Script - Overview", "IntelliShell Script - #1"),
                Arrays.stream(units.getItems()).map(CTabItem::getText).collect(Collectors.toList()));
        tab.dispose();
    }

    /** A job whose unit has no IntelliShell target chosen yet is copied with the unit as it is. */
    @Test
    void aUnitWithoutATargetIsCopied() {
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        job.setUnits(List.of(unit(UUID.randomUUID(), "print(1)", Paths.get("out.txt"))));
        // The unit has a target file path but no target; the copy must keep the script and leave
        // getTarget null.
        ScriptJobUnit copy = (ScriptJobUnit) job.copy().getUnits().get(0);
        assertEquals("print(1)", copy.getScript());
        assertNull(copy.getTarget());
    }

    /**
     * Builds a unit on database shop of the given connection, with its script and the file its
     * output goes to.
     */
    private static ScriptJobUnit unit(UUID connectionId, String script, Path target) {
        ScriptJobUnit unit = ScriptJobUnit.create(null, new DatabaseItem(connectionId, "shop"));
        unit.setScript(script);
        unit.setTargetFilePath(target.toString());
        return unit;
    }

    /**
     * A script job with a quick unit and a slow one: Cancel on the slow unit's operation stops its
     * shell, and the operation stays cancelled with no output written; the quick unit writes its output,
     * run in its source database.
     */
    @Test
    void cancelStopsTheShellOfARunningUnitAndWritesNoOutput() throws Exception {
        // toAbsolutePath resolves against the working directory, so the assumption passes only
        // when the test runs from the project root.
        Path mongosh = Paths.get("tools/mongosh/node_modules/.bin/mongosh").toAbsolutePath();
        Assumptions.assumeTrue(Files.isExecutable(mongosh), "mongosh is not installed in tools/mongosh");
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        // The port actually in use is read back from the started server.
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // A unit refers to its connection only by id, so the config must be in the registry before
        // the job runs.
        ConnectionManager.getInstance().getConnections().put(config);
        System.setProperty("app.shellPath", mongosh.toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Path folder = Files.createTempDirectory("script-units");
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        // The slow unit writes its shell's process id to slow.pid and then sleeps 20 seconds, so
        // the test can find that process and check that cancel ends it; 'late' would print only if
        // the sleep ran to its end.
        job.setUnits(List.of(unit(config.getId(), "print(db.getName())", folder.resolve("quick.txt")),
                unit(config.getId(), "require('fs').writeFileSync('" + folder.resolve("slow.pid") + "', String(process.pid)); sleep(20000); print('late')",
                        folder.resolve("slow.txt"))));
        try {
            window.runScriptJob(job, false);
            List<Operation> operations = window.getOperationsView().operations;
            // The last two operations in the list are taken as the quick unit's and then the slow
            // unit's, following the order of the units.
            Operation quick = operations.get(operations.size() - 2);
            Operation slow = operations.get(operations.size() - 1);
            // Waits up to 15 seconds for the quick unit to finish and the slow shell to have
            // started.
            waitFor(display, 15000, () -> quick.isFinished() && Files.exists(folder.resolve("slow.pid")));
            // orElseThrow fails the test if the shell process has already ended before cancel.
            ProcessHandle shell = ProcessHandle.of(Long.parseLong(Files.readString(folder.resolve("slow.pid")))).orElseThrow();
            window.getTaskService().cancel(slow);
            // Polls for up to 10 seconds until the shell process has exited.
            waitFor(display, 10000, () -> !shell.isAlive());
            // A condition that is never true makes waitFor pump events for a full second, so the
            // cancelled operation can settle its status before the checks.
            waitFor(display, 1000, () -> false);
            // All five checks form one list comparison, so a failure shows every value at once:
            // quick wrote shop plus a newline, the shell is dead, slow reads Cancelled, and
            // slow.txt was never created.
            assertEquals(List.of("Output written to " + folder.resolve("quick.txt"), "shop\n", false, "Cancelled", false),
                    List.of(quick.getStatus(), Files.readString(folder.resolve("quick.txt")), shell.isAlive(), slow.getStatus(),
                            Files.exists(folder.resolve("slow.txt"))));
        } finally {
            System.clearProperty("app.shellPath");
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** A unit's script that starts with "use crm;" runs in crm, as IntelliShell's run does. */
    @Test
    void useLineOfAUnitScriptSwitchesTheDatabase() throws Exception {
        Path mongosh = Paths.get("tools/mongosh/node_modules/.bin/mongosh").toAbsolutePath();
        Assumptions.assumeTrue(Files.isExecutable(mongosh), "mongosh is not installed in tools/mongosh");
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        System.setProperty("app.shellPath", mongosh.toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Path target = Files.createTempDirectory("script-units").resolve("crm.txt");
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        // The expected output, crm Ann, shows both that db switched to crm and that the insert
        // went there.
        job.setUnits(List.of(unit(config.getId(), "use crm;\ndb.people.insertOne({name: 'Ann'});\nprint(db.getName(), db.people.findOne().name)", target)));
        try {
            window.runScriptJob(job, false);
            List<Operation> operations = window.getOperationsView().operations;
            Operation operation = operations.get(operations.size() - 1);
            waitFor(display, 15000, operation::isFinished);
            assertEquals(List.of("Output written to " + target, "crm Ann\n"), List.of(operation.getStatus(), Files.readString(target)));
        } finally {
            System.clearProperty("app.shellPath");
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** A unit on a connection set to use the global shell settings runs in the shell those settings give. */
    @Test
    void unitOnTheGlobalShellSettingsRunsInTheGlobalShell() throws Exception {
        Path mongosh = Paths.get("tools/mongosh/node_modules/.bin/mongosh").toAbsolutePath();
        Assumptions.assumeTrue(Files.isExecutable(mongosh), "mongosh is not installed in tools/mongosh");
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // The connection's own shell locator points at a path that does not exist, yet the unit is
        // expected to succeed with the shell named by app.shellPath.
        config.setShellLocator(ShellResolver.userShell("/nowhere/mongosh"));
        ConnectionManager.getInstance().getConnections().put(config);
        System.setProperty("app.shellPath", mongosh.toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Path target = Files.createTempDirectory("script-units").resolve("global.txt");
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        job.setUnits(List.of(unit(config.getId(), "print('ran')", target)));
        try {
            window.runScriptJob(job, false);
            List<Operation> operations = window.getOperationsView().operations;
            Operation operation = operations.get(operations.size() - 1);
            waitFor(display, 15000, operation::isFinished);
            assertEquals("Output written to " + target, operation.getStatus());
        } finally {
            System.clearProperty("app.shellPath");
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * A unit whose script throws fails its operation with the shell's error, and writes no output;
     * a syntax error names the script's own line, and the connection's password is not shown.
     */
    @Test
    void unitWhoseScriptThrowsFails() throws Exception {
        Path mongosh = Paths.get("tools/mongosh/node_modules/.bin/mongosh").toAbsolutePath();
        Assumptions.assumeTrue(Files.isExecutable(mongosh), "mongosh is not installed in tools/mongosh");
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        Connection2 secured = new Connection2();
        secured.setHostAndPort("127.0.0.1", "27017"); // not reached: the script does not parse
        // Credentials are set so the test can check that the failure log does not show the
        // password.
        secured.setAuthMechanism(AuthMechanism.SHA256);
        secured.setUsername("ada");
        secured.setPassword("pw-s3cret");
        ConnectionManager.getInstance().getConnections().put(secured);
        System.setProperty("app.shellPath", mongosh.toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Path target = Files.createTempDirectory("script-units").resolve("failed.txt");
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        // The script prints before it throws, yet no output file is expected, so partial output is
        // not written when a unit fails.
        job.setUnits(List.of(unit(config.getId(), "print('before');\nthrow new Error('boom')", target)));
        ScriptJob unparsed = new ScriptJob(UUID.randomUUID());
        unparsed.setUnits(List.of(unit(secured.getId(), "print('before');\nvar total = ;", target)));
        try {
            window.runScriptJob(job, false);
            List<Operation> operations = window.getOperationsView().operations;
            Operation operation = operations.get(operations.size() - 1);
            waitFor(display, 15000, operation::isFinished);
            // State, status, the shell's error in the log and the missing file are compared
            // together in one list.
            assertEquals(List.of(Operation.State.FAILED, "Script failed", true, false),
                    List.of(operation.getState(), operation.getStatus(), operation.getLog().toString().contains("Error: boom"), Files.exists(target)));
            window.runScriptJob(unparsed, false);
            // The list read earlier is live: the second run appends its operation to it.
            Operation failed = operations.get(operations.size() - 1);
            waitFor(display, 15000, failed::isFinished);
            String log = failed.getLog().toString();
            assertTrue(log.contains("SyntaxError: Unexpected token (2:") && !log.contains("pw-s3cret"), log);
        } finally {
            System.clearProperty("app.shellPath");
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId(), secured.getId()));
            server.shutdown();
        }
    }

    /**
     * Runs SWT events until the condition holds or millis pass, whichever comes first; on a
     * timeout it returns silently and leaves the next assertion to fail.
     */
    private static void waitFor(Display display, long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
            // Sleeps 50 ms only when no event was pending, so the loop neither spins nor delays
            // queued UI work.
            if (!display.readAndDispatch()) {
                Thread.sleep(50);
            }
        }
    }
}
