package t3.eldanex.gui.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import stubs.MongoLauncher;
import t3.utils.aq.tabfolder.FocusControl;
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
        FocusControl folder = window.getTabManager().getActiveFolder();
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

    /** The stand-in, answering usersInfo on shop as a server does: the user has no customData. */
    static class UsersBackend extends MongoLauncher.StandInBackend {
        @Override
        public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
            if ("usersInfo".equals(command) && "shop".equals(databaseName)) {
                Document user = new Document("_id", "shop.alice").append("user", "alice").append("db", "shop")
                        .append("roles", List.of(new Document("role", "read").append("db", "shop")));
                return new Document("users", List.of(user)).append("ok", 1.0);
            }
            return super.handleCommand(channel, databaseName, command, query);
        }
    }

    @Test
    void aDatabasesUsersEntryListsItsUsersInTheBasicEdition() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("users").toString());
        ConnectionManager.getInstance().getOpenConnections().forEach(Connection3::close);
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
        Runnable readDialog = new Runnable() {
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
            ConnectionManager.getInstance().getOpenConnections().forEach(Connection3::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
        assertEquals(List.of("Users of shop", "alice"), seen);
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
