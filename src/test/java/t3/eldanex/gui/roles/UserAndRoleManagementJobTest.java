package t3.eldanex.gui.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.LicensedEdition;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import stubs.MongoLauncher;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.state.TabContext;

/**
 * The toolbar's Users and Roles entries: user and role management are not in the free edition, so
 * each asks for the upgrade and opens no tab. In the Basic edition a database's Users entry lists
 * the users of that database, also those without custom data.
 */
class UserAndRoleManagementJobTest {

    @Test
    void usersAndRolesAskForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable closePrompts = new Runnable() {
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
        window.openUsers();
        window.showRoles();
        display.timerExec(-1, closePrompts);

        assertEquals(List.of("Upgrade to unlock", "Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    /**
     * The stand-in, answering usersInfo on shop as a server does: the user has no customData, and a
     * role of shop and one of hr. The roles of each updateUser are kept, as role@db.
     */
    static class UsersBackend extends MongoLauncher.StandInBackend {
        final List<List<String>> updates = new ArrayList<>();

        @Override
        public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
            if ("usersInfo".equals(command) && "shop".equals(databaseName)) {
                Document user = new Document("_id", "shop.alice").append("user", "alice").append("db", "shop")
                        .append("roles", List.of(new Document("role", "orderReader").append("db", "shop"),
                                new Document("role", "readWrite").append("db", "hr")));
                return new Document("users", List.of(user)).append("ok", 1.0);
            }
            if ("updateUser".equals(command)) {
                List<String> roles = new ArrayList<>();
                ((List<?>) query.get("roles")).forEach(role -> roles.add(((Document) role).get("role") + "@" + ((Document) role).get("db")));
                updates.add(roles);
                return new Document("ok", 1.0);
            }
            if ("rolesInfo".equals(command) && "shop".equals(databaseName)) {
                return new Document("roles", List.of(new Document("role", "orderReader").append("db", "shop").append("isBuiltin", false)))
                        .append("ok", 1.0);
            }
            return super.handleCommand(channel, databaseName, command, query);
        }
    }

    @Test
    void aDatabasesUsersEntryListsItsUsersInTheBasicEdition() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("users").toString());
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        MongoServer server = new MongoServer(new UsersBackend());
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setName("Users server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        ConnectionManager.getInstance().loadConnection(config.getId(), false)
                .getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("_id", 1));
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        PaidEditions.set(Edition.CORE);
        List<String> seen = new ArrayList<>();
        Runnable readDialog = readDialogs(window, seen);
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            TreeItem connection = child(tree.getItems(), "Users server");
            tree.setSelection(child(expand(tree, connection), "shop"));
            Menu menu = tree.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem users = Arrays.stream(menu.getItems()).filter(item -> "&Users".equals(item.getText())).findFirst().orElseThrow();
            display.timerExec(200, readDialog);
            users.notifyListeners(SWT.Selection, new Event());
        } finally {
            display.timerExec(-1, readDialog);
            AppInfo.reloadLicense();
            window.getShell().dispose();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
        assertEquals(List.of("Users of shop", "alice"), seen);
    }

    /**
     * Users and Roles of the toolbar take the database of the selected node: the users of shop for
     * its collection, of admin for the server, and a roles tab on shop whose Add... opens the role
     * dialog and keeps the tab.
     */
    @Test
    void usersAndRolesTakeTheDatabaseOfTheSelectedCollection() throws Exception {
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        MongoServer server = new MongoServer(new UsersBackend());
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setName("Roles server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        ConnectionManager.getInstance().loadConnection(config.getId(), false)
                .getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("_id", 1));
        Display display = Display.getDefault();
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            TreeItem shop = child(expand(tree, child(tree.getItems(), "Roles server")), "shop");
            tree.setSelection(child(expand(tree, shop), "orders"));
            List<String> seen = new ArrayList<>();
            Runnable readUsers = readDialogs(window, seen);
            display.timerExec(200, readUsers);
            window.openUsers();
            // with the server selected, whose connection names no database: the users of admin, which
            // the stand-in can't list (its refusal is shown)
            tree.setSelection(tree.getItem(0));
            window.openUsers();
            display.timerExec(-1, readUsers);
            tree.setSelection(shop);
            PromptCloser.closeWhile(display, window::showRoles);
            RoleManagerPanel roles = (RoleManagerPanel) window.getTabManager().getActiveFolder().getSelection().getControl();
            for (long end = System.currentTimeMillis() + 60000; roles.table.getItemCount() == 0 && System.currentTimeMillis() < end;) {
                display.readAndDispatch();
            }
            seen.add(roles.getCollectionName() + ": " + roles.table.getItem(0).getText());
            Button add = button(roles, "Add...");
            seen.addAll(PromptCloser.closeWhile(display, () -> add.notifyListeners(SWT.Selection, new Event())));
            assertEquals(List.of("Users of shop", "alice", "Users", "Users of admin", "shop: orderReader", "Add New Role"), seen);
            assertEquals(false, roles.isDisposed());
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * Roles with nothing selected in the tree opens a tab without a connection, which is saved
     * without one and comes back from what it saved (selecting the tab saves the session, which
     * threw on the missing connection).
     */
    @Test
    void rolesWithNothingSelectedOpensATabSavedWithoutAConnection() {
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        Shell shell = new Shell(window.getShell().getDisplay());
        try {
            window.showRoles();
            RoleManagerPanel roles = (RoleManagerPanel) window.getTabManager().getActiveFolder().getSelection().getControl();
            RoleManagerPanel restored = (RoleManagerPanel) roles.saveState().createPage(new TabContext("parent", shell, "appWindow", window));
            assertEquals(null, restored.getConnectionId());
        } finally {
            LicensedEdition.revoke();
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /**
     * Add... on a Roles tab opened with nothing selected opens the role dialog, whose Create Role
     * says that the connection is missing, as the restored tab does (the dialog threw on the
     * missing database, which ended the program).
     */
    @Test
    void addingARoleWithNothingSelectedSaysWhatIsMissing() {
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        List<String> seen = new ArrayList<>();
        try {
            window.showRoles();
            RoleManagerPanel roles = (RoleManagerPanel) window.getTabManager().getActiveFolder().getSelection().getControl();
            answer(window, shell -> {
                if ("Add New Role".equals(shell.getText())) {
                    button(shell, "Create Role").notifyListeners(SWT.Selection, new Event());
                    waitFor(shell.getDisplay(), () -> !seen.isEmpty());
                    shell.close();
                } else {
                    seen.add(shell.getText() + ": " + text(shell).getText());
                    shell.close();
                }
            }, () -> button(roles, "Add...").notifyListeners(SWT.Selection, new Event()));
            assertEquals(1, seen.size());
            assertTrue(seen.get(0).startsWith("Add Role: Failed to add role") && seen.get(0).contains("connection"), seen.get(0));
            assertEquals(false, roles.isDisposed());
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
        }
    }

    /** Edit... and OK on a user keep the roles it has in other databases, which the dialog doesn't list (they were revoked). */
    @Test
    void editingAUserKeepsItsRolesOfOtherDatabases() {
        UsersBackend backend = new UsersBackend();
        onShop(backend, window -> answer(window, shell -> {
            if (shell.getData() instanceof UserRolesDialog) {
                UserRolesDialog users = (UserRolesDialog) shell.getData();
                users.userViewer.setSelection(new StructuredSelection(users.userViewer.getElementAt(0)));
                button(shell, "Edit...").notifyListeners(SWT.Selection, new Event());
                shell.close();
            } else if (shell.getData() instanceof AccountDialog) {
                button(shell, "OK").notifyListeners(SWT.Selection, new Event());
            }
        }, window::openUsers));
        assertEquals(List.of(List.of("readWrite@hr", "orderReader@shop")), backend.updates);
    }

    /**
     * Remove on a grantee of Edit Role revokes the role: the user is saved without it (the grantees
     * were handed over under another key than the one read, which threw and was shown as a failure).
     */
    @Test
    void removingAGranteeRevokesTheRoleFromTheUser() {
        UsersBackend backend = new UsersBackend();
        List<String> others = new ArrayList<>();
        onShop(backend, window -> onEditRole(window, shell -> {
            if ("Edit Role".equals(shell.getText())) {
                Table grantees = table(shell);
                waitFor(shell.getDisplay(), () -> grantees.getItemCount() > 0);
                grantees.setSelection(0);
                grantees.notifyListeners(SWT.Selection, new Event());
                // the first Remove: the grantees'
                button(shell, "Remove").notifyListeners(SWT.Selection, new Event());
                waitFor(shell.getDisplay(), () -> !backend.updates.isEmpty() || !others.isEmpty());
                shell.close();
            } else if ("Remove Grantees".equals(shell.getText())) {
                button(shell, IDialogConstants.YES_LABEL).notifyListeners(SWT.Selection, new Event());
            } else {
                others.add(shell.getText());
                shell.close();
            }
        }));
        assertEquals(List.of(), others);
        assertEquals(List.of(List.of("readWrite@hr")), backend.updates);
    }

    /** The stand-in of UsersBackend with carol on shop, who has no role, and bob on hr, who has orderReader of shop. */
    static class GranteesBackend extends UsersBackend {
        @Override
        public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
            if ("usersInfo".equals(command) && "hr".equals(databaseName)) {
                Document bob = new Document("_id", "hr.bob").append("user", "bob").append("db", "hr")
                        .append("roles", List.of(new Document("role", "orderReader").append("db", "shop")));
                return new Document("users", List.of(bob)).append("ok", 1.0);
            }
            Document reply = super.handleCommand(channel, databaseName, command, query);
            if ("usersInfo".equals(command) && "shop".equals(databaseName)) {
                List<Object> users = new ArrayList<>((List<?>) reply.get("users"));
                users.add(new Document("_id", "shop.carol").append("user", "carol").append("db", "shop").append("roles", List.of()));
                reply.put("users", users);
            }
            return reply;
        }
    }

    /** Add... on the grantees of Edit Role grants the role to the users picked (it was taken from them, so nothing was saved). */
    @Test
    void addingAGranteeGrantsTheRoleToTheUser() {
        UsersBackend backend = new GranteesBackend();
        onShop(backend, window -> onEditRole(window, shell -> {
            if ("Edit Role".equals(shell.getText())) {
                Table grantees = table(shell);
                waitFor(shell.getDisplay(), () -> grantees.getItemCount() > 0);
                // the first Add...: the grantees'
                button(shell, "Add...").notifyListeners(SWT.Selection, new Event());
                waitFor(shell.getDisplay(), () -> grantees.getItemCount() > 1);
                shell.close();
            } else if (shell.getData() instanceof AddGranteesDialog) {
                Table users = table(shell);
                Arrays.stream(users.getItems()).filter(item -> "carol".equals(item.getText())).forEach(item -> item.setChecked(true));
                button(shell, "Add").notifyListeners(SWT.Selection, new Event());
            }
        }));
        assertEquals(List.of(List.of("orderReader@shop")), backend.updates);
    }

    /** Refresh for all DBs in Edit Role lists the grantees of every database, in the order of the databases (those of the role's own were listed). */
    @Test
    void refreshForAllDatabasesListsTheGranteesOfEveryDatabase() {
        List<String> grantees = new ArrayList<>();
        onShop(new GranteesBackend(), window -> {
            ConnectionManager.getInstance().getOpenConnections().get(0).getDatabase("hr").getCollection("staff")
                    .insertOne(new org.bson.Document("_id", 1));
            onEditRole(window, shell -> {
                if ("Edit Role".equals(shell.getText())) {
                    Button all = button(shell, "Refresh for all DBs");
                    waitFor(shell.getDisplay(), all::isEnabled);
                    all.notifyListeners(SWT.Selection, new Event());
                    waitFor(shell.getDisplay(), all::isEnabled);
                    Arrays.stream(table(shell).getItems()).forEach(item -> grantees.add(item.getText()));
                    shell.close();
                }
            });
        });
        assertEquals(List.of("bob @ hr", "alice @ shop"), grantees);
    }

    /** Edit... on a privilege of Edit Role lists the actions it grants as assigned (the list was empty). */
    @Test
    void editingAPrivilegeListsItsActionsAsAssigned() {
        List<String> assigned = new ArrayList<>();
        UsersBackend backend = new UsersBackend() {
            @Override
            public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
                Document reply = super.handleCommand(channel, databaseName, command, query);
                if ("rolesInfo".equals(command) && "shop".equals(databaseName)) {
                    ((Document) ((List<?>) reply.get("roles")).get(0)).put("privileges", List.of(new Document("resource",
                            new Document("db", "shop").append("collection", "orders")).append("actions", List.of("find", "insert"))));
                }
                return reply;
            }
        };
        onShop(backend, window -> onEditRole(window, shell -> {
            if ("Edit Role".equals(shell.getText())) {
                Tree privileges = controls(shell, Tree.class).get(0);
                privileges.setSelection(privileges.getItem(0));
                button(shell, "Edit...").notifyListeners(SWT.Selection, new Event());
                shell.close();
            } else if ("Edit Privilege".equals(shell.getText())) {
                // the second table: the assigned actions
                Arrays.stream(controls(shell, Table.class).get(1).getItems()).forEach(item -> assigned.add(item.getText()));
                shell.close();
            }
        }));
        assertEquals(List.of("find", "insert"), assigned);
    }

    /**
     * Drop on a user that the server refuses to drop is handled by the dialog, which reads the
     * users again (the failure reached the dialog with its arguments in another order: a
     * ClassCastException before the error and the refresh).
     */
    @Test
    void aRefusedDropOfAUserReadsTheUsersAgain() {
        List<String> reads = new ArrayList<>();
        UsersBackend backend = new UsersBackend() {
            @Override
            public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
                if ("dropUser".equals(command)) {
                    return new Document("ok", 0.0).append("errmsg", "not authorized on shop to execute command").append("code", 13);
                }
                if ("usersInfo".equals(command)) {
                    reads.add(databaseName);
                }
                return super.handleCommand(channel, databaseName, command, query);
            }
        };
        onShop(backend, window -> answer(window, shell -> {
            if (shell.getData() instanceof UserRolesDialog) {
                UserRolesDialog users = (UserRolesDialog) shell.getData();
                users.userViewer.setSelection(new StructuredSelection(users.userViewer.getElementAt(0)));
                try {
                    button(shell, "Drop").notifyListeners(SWT.Selection, new Event());
                    waitFor(shell.getDisplay(), () -> reads.size() > 1);
                } finally {
                    shell.close();
                }
            } else if ("Drop Users".equals(shell.getText())) {
                button(shell, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
            } else {
                shell.close();
            }
        }, window::openUsers));
        assertEquals(List.of("shop", "shop"), reads);
    }

    /**
     * Users with nothing selected opens the users dialog of no database, whose box says that the
     * connection is missing (the title and the box said "of null").
     */
    @Test
    void usersWithNothingSelectedSaysWhatIsMissing() {
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        List<String> seen = new ArrayList<>();
        try {
            answer(window, shell -> {
                seen.add(shell.getData() instanceof UserRolesDialog ? shell.getText() : shell.getText() + ": " + text(shell).getText());
                shell.close();
            }, window::openUsers);
            assertEquals(2, seen.size(), seen.toString());
            assertTrue(seen.get(0).startsWith("Users: Couldn't read the users of \n") && seen.get(0).contains("\"connection\" is null"), seen.get(0));
            assertEquals("Users of ", seen.get(1));
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
        }
    }

    /** Opens Edit Role on the first role of a Roles tab while the answer gets each window that opens. */
    private static void onEditRole(AppWindow window, Consumer<Shell> answer) {
        window.showRoles();
        RoleManagerPanel roles = (RoleManagerPanel) window.getTabManager().getActiveFolder().getSelection().getControl();
        waitFor(window.getShell().getDisplay(), () -> roles.table.getItemCount() > 0);
        roles.roleViewer.setSelection(new StructuredSelection(roles.roleViewer.getElementAt(0)));
        answer(window, answer, () -> button(roles, "Edit...").notifyListeners(SWT.Selection, new Event()));
    }

    /**
     * Runs the job on a licensed main window whose connection tree has shop selected, on a stand-in
     * with the backend.
     */
    private static void onShop(UsersBackend backend, Consumer<AppWindow> job) {
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        MongoServer server = new MongoServer(backend);
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setName("Grants server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        ConnectionManager.getInstance().loadConnection(config.getId(), false)
                .getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("_id", 1));
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            tree.setSelection(child(expand(tree, child(tree.getItems(), "Grants server")), "shop"));
            job.accept(window);
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** Runs the action while a timer hands each window that opens, once, to the answer (from the event loop). */
    private static void answer(AppWindow window, Consumer<Shell> answer, Runnable action) {
        Display display = window.getShell().getDisplay();
        List<Shell> handled = new ArrayList<>(List.of(display.getShells()));
        Runnable timer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (!handled.contains(shell) && shell.isVisible()) {
                        handled.add(shell);
                        display.asyncExec(() -> answer.accept(shell));
                    }
                }
            }
        };
        display.timerExec(200, timer);
        try {
            action.run();
        } finally {
            display.timerExec(-1, timer);
        }
    }

    /** Dispatches events until the condition holds, for up to a minute. */
    private static void waitFor(Display display, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /** The first text field under the composite. */
    private static Text text(org.eclipse.swt.widgets.Composite parent) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            Text found = child instanceof Text ? (Text) child
                    : child instanceof org.eclipse.swt.widgets.Composite ? text((org.eclipse.swt.widgets.Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The controls of the type under the control, in the order of the widget tree. */
    private static <T> List<T> controls(org.eclipse.swt.widgets.Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                found.addAll(controls(child, type));
            }
        }
        return found;
    }

    /** The first table under the composite. */
    private static Table table(org.eclipse.swt.widgets.Composite parent) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            Table found = child instanceof Table ? (Table) child
                    : child instanceof org.eclipse.swt.widgets.Composite ? table((org.eclipse.swt.widgets.Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every 200 ms: notes the title and the users of an open users dialog, and the title of any
     * other window, and closes them.
     */
    private static Runnable readDialogs(AppWindow window, List<String> seen) {
        Display display = window.getShell().getDisplay();
        return new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof UserRolesDialog && shell.isVisible()) {
                        seen.add(shell.getText());
                        Arrays.stream(((UserRolesDialog) shell.getData()).table.getItems()).forEach(i -> seen.add(i.getText()));
                        shell.close();
                    } else if (shell != window.getShell() && shell.isVisible()) {
                        seen.add(shell.getText());
                        shell.close();
                    }
                }
            }
        };
    }

    private static Button button(org.eclipse.swt.widgets.Composite parent, String text) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            Button found = child instanceof Button && text.equals(((Button) child).getText()) ? (Button) child
                    : child instanceof org.eclipse.swt.widgets.Composite ? button((org.eclipse.swt.widgets.Composite) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TreeItem child(TreeItem[] items, String text) {
        return Arrays.stream(items).filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
    }

    /** Expands the item as a click on its arrow does, and gives its children. */
    private static TreeItem[] expand(Tree tree, TreeItem item) {
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item.getItems();
    }
}
