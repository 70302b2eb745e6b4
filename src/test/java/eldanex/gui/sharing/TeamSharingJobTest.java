/*
 * Drives the sharing dialogs and sidebar through their SWT widgets, firing events with
 * notifyListeners and pumping the default Display with settle and waitFor so that painting and the
 * service's answers complete between steps. Signed-in tests run inside signedIn, which starts a
 * local HttpServer, points the sharing client at it through a system property, grants the edition,
 * sets an account, and answers each request from the static ANSWERS map. Each test fills ANSWERS
 * before or during signedIn, and signedIn clears it in its finally block. PromptCloser.closeWhile
 * wraps steps that may raise prompts and returns a list that tests compare with the expected
 * prompts, usually an empty one. ConnectionManager and KeyStore are singletons, so tests that add
 * connections or switch key stores restore them in finally blocks.
 */
package eldanex.gui.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.query.tree.ResourceSection;
import app.query.tree.TeamSharingPanel;
import app.share.ui.InvitationManager;
import app.share.ui.JoinSharedFoldersDialog;
import app.sharing.SharePermission;
import app.sharing.ShareRecipient;
import app.sharing.ShareTarget;
import app.sharing.folder.AccessListControl;
import app.sharing.folder.ManageAccessDialog;
import app.sharing.folder.ResourceSelectionTree;
import app.sharing.folder.ShareFolderDialog;
import app.sharing.folder2.ShareAccessPanel;
import app.task.ReschemaTask;
import app.utils.LicensedEdition;
import app.utils.TreeTablePanel;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.eldanex.gui.reschema.CheckState;
import t3.eldanex.gui.reschema.ReschemaJob;
import t3.sharing.service.InvitationService;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.keystore.KeyStore;
import t3.utils.state.TabContext;
import stubs.MongoLauncher;

/**
 * Team sharing in the free edition: creating a shared folder (the My resources pane's Add button
 * and the connection manager's entry) and quick-sharing a resource from the sharing tree ask for
 * the upgrade and open nothing. The dialogs behind the gate open with their member tables; behind
 * the sign-in (the sharing client answered by a recording service of the test) they invite, apply
 * and list as the user asks, and a folder made with connections lists them in the sharing tree.
 */
class TeamSharingJobTest {

    /**
     * This test runs outside signedIn, so the edition is never granted. Both gated actions run
     * inside one closeWhile, and the expected list has one upgrade prompt for each. createFolder
     * returning Window.CANCEL shows that no folder dialog followed the prompt.
     */
    @Test
    void sharingAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        // TeamSharingPanel is built from this window and its shell.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

        List<String> prompts = PromptCloser.closeWhile(display, () -> {
            assertEquals(Window.CANCEL, new ShareFolderDialog().createFolder("Resource pane"));
            TeamSharingPanel tree = new TeamSharingPanel(window, window.getShell(), () -> {
            });
            tree.quickShare(new ReschemaTask("Split addresses", new ReschemaJob()), "task");
            tree.dispose();
        });

        assertEquals(List.of("Upgrade to unlock", "Upgrade to unlock"), prompts);
    }

    /**
     * Both dialogs open blocking, because setBlockOnOpen is left at its default. closeWhile
     * dismisses each one in turn so the next line can run, and the list records them in the order
     * they opened.
     */
    @Test
    void theSharedFolderAndAccessDialogsOpen() {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));

        List<String> opened = PromptCloser.closeWhile(display, () -> {
            new ShareFolderDialog().open();
            new ManageAccessDialog(new ShareTarget(new ObjectId(), "Reports", SharePermission.ADMIN)).open();
        });

        assertEquals(List.of("Create Shared Folder", "Manage access for Reports"), opened);
    }

    /**
     * Walks the create-folder wizard with the sharing service answering. It checks that the name
     * page blocks Next, that Enter in the invite combo adds a grant, that the new member's row is
     * painted with text, and that the owner's role cannot be edited.
     */
    @Test
    void createSharedFolderWantsANameInvitesATypedAddressAndPaintsTheMembers() throws Exception {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        signedIn(() -> {
            ShareFolderDialog dialog = new ShareFolderDialog();
            // With blocking open, open would run its own event loop until the dialog closed, and
            // the test would never reach the following lines.
            dialog.setBlockOnOpen(false);
            dialog.open();
            ShareAccessPanel page = (ShareAccessPanel) dialog.getCurrentPage();
            // The name field is still empty, so Next must leave the wizard on the same page.
            press(dialog, IDialogConstants.NEXT_ID);
            assertSame(page, dialog.getCurrentPage());

            // find searches depth first and returns the first Combo in child order.
            Combo invite = find((Composite) page.getControl(), Combo.class);
            Event enter = new Event();
            // An empty list from closeWhile means the invite raised no error prompt.
            List<String> errors = PromptCloser.closeWhile(display, () -> {
                invite.setText("bob@example.org");
                enter.detail = SWT.TRAVERSE_RETURN;
                invite.notifyListeners(SWT.Traverse, enter);
            });
            assertEquals(List.of(), errors);
            // Index 1 because row 0 of the grants is the owner, the signed-in user.
            assertEquals("bob@example.org", ((ShareRecipient) page.getGrants().get(1)).getEmail());
            assertFalse(enter.doit, "the Enter that invites doesn't also press the default button (Next)");

            AccessListControl access = find((Composite) page.getControl(), AccessListControl.class);
            Tree members = access.getViewer().getTree();
            // settle lets the member tree lay out and paint before its row bounds and pixels are
            // read.
            settle(display);
            Rectangle name = members.getItem(1).getBounds(0);
            // copyArea copies the tree's painted pixels into the image, whose size matches the
            // tree.
            Image shot = new Image(display, members.getSize().x, members.getSize().y);
            GC gc = new GC(members);
            gc.copyArea(shot, 0, 0);
            gc.dispose();
            ImageData pixels = shot.getImageData();
            shot.dispose();
            // The background colour is sampled two pixels in from the cell's right edge and one
            // below its top, where no text is expected.
            int background = pixels.getPixel(name.x + name.width - 2, name.y + 1);
            boolean written = false;
            // Scans the row's middle line from 40 pixels into the name cell, past the circle, to
            // two pixels before its end, and looks for any pixel that differs from the background.
            // For a cell at x 0 and 200 wide, it checks x 40 to 197.
            for (int x = name.x + 40; x < name.x + name.width - 2; x++)
                written |= pixels.getPixel(x, name.y + name.height / 2) != background;
            assertTrue(written, "the member's e-mail is written beside its circle");
            // Asks the viewer to edit the owner row's role column (index 1). Since the cell editor
            // stays inactive, the owner's role is not editable.
            access.getViewer().editElement(members.getItem(0).getData(), 1);
            assertFalse(access.getViewer().isCellEditorActive(), "the signed-in owner's role is not editable");
            dialog.close();
        });
    }

    /** A new shared folder lists its owner, the signed-in user, before anyone is invited. */
    @Test
    void aNewSharedFolderListsItsOwner() throws Exception {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        signedIn(() -> {
            ShareFolderDialog dialog = new ShareFolderDialog();
            dialog.setBlockOnOpen(false);
            dialog.open();
            ShareAccessPanel page = (ShareAccessPanel) dialog.getCurrentPage();
            Tree members = find((Composite) page.getControl(), AccessListControl.class).getViewer().getTree();
            // settle lets the member list fill from the service before the rows are counted.
            settle(display);
            assertEquals(1, members.getItemCount());
            dialog.close();
        });
    }

    /**
     * No answers are registered, so every request to the service gets an empty JSON list back.
     */
    @Test
    void manageAccessFinishAppliesThePermissionsAndCloses() throws Exception {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        ObjectId id = new ObjectId();
        // signedIn returns each request it received as "METHOD path body".
        List<String> requests = signedIn(() -> {
            ManageAccessDialog dialog = new ManageAccessDialog(new ShareTarget(id, "Reports", SharePermission.ADMIN));
            dialog.setBlockOnOpen(false);
            dialog.open();
            settle(display);
            press(dialog, IDialogConstants.FINISH_ID);
            // getShell returns null once the dialog has closed, so Finish both applied the change
            // and closed the dialog.
            assertNull(dialog.getShell());
        });
        // The body after the path must be an empty JSON array, because no member was added in the
        // dialog.
        assertTrue(requests.contains("PUT /sharing/folders/" + id.toHexString() + "/members []"), requests.toString());
    }

    @Test
    void joinSharedFoldersListFillsTheDialog() throws Exception {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        signedIn(() -> {
            JoinSharedFoldersDialog dialog = new JoinSharedFoldersDialog(AppWindow.getInstance().getShell());
            dialog.setBlockOnOpen(false);
            dialog.open();
            settle(display);
            TreeTablePanel list = find(dialog.getShell(), TreeTablePanel.class);
            // The list must take more than three quarters of the shell's width and more than 150
            // pixels of height. In a shell 800 wide, the list must be wider than 600.
            assertTrue(list.getSize().x > dialog.getShell().getSize().x * 3 / 4 && list.getSize().y > 150, list.getSize().toString());
            dialog.close();
        });
    }

    /**
     * The answer is registered before signedIn because signedIn clears ANSWERS only when it
     * finishes. The key "/invitations" matches any request whose method and path end with it.
     */
    @Test
    void anAcceptedInvitationLeavesTheJoinList() throws Exception {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        String id = new ObjectId().toHexString();
        ANSWERS.put("/invitations", body -> "[{\"_id\":\"" + id + "\",\"folderName\":\"Reports\",\"right\":\"READONLY\","
                + "\"sender\":{\"name\":\"Zoe\",\"email\":\"zoe@example.org\"}}]");
        List<String> requests = signedIn(() -> {
            // The invitations are fetched before the dialog opens, so the dialog has one row to
            // show.
            InvitationManager.INSTANCE.retrieveInvitationsAndNotify();
            settle(display);
            JoinSharedFoldersDialog dialog = new JoinSharedFoldersDialog(AppWindow.getInstance().getShell());
            dialog.setBlockOnOpen(false);
            dialog.open();
            settle(display);
            Tree list = find(dialog.getShell(), TreeTablePanel.class).getViewer().getTree();
            // Column 1 of the first row is the cell that the click below hits.
            Rectangle accept = list.getItem(0).getBounds(1);
            Event click = new Event();
            // The click lands one pixel inside the cell's top-left corner.
            click.x = accept.x + 1;
            click.y = accept.y + 1;
            click.button = 1;
            list.notifyListeners(SWT.MouseDown, click);
            settle(display);
            assertEquals(0, list.getItemCount());
            dialog.close();
        });
        // The trailing space stands for the empty request body.
        assertTrue(requests.contains("POST /sharing/invitations/" + id + "/accept "), requests.toString());
    }

    /** The first connection holds a user name and password, which the default mode (Don't copy credentials) leaves out. */
    @Test
    void aFolderMadeWithTwoConnectionsShowsThemAndOneWithCredentialsOpensForAMember() throws Exception {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // The connections are pointed at the port the server reports through getLocalAddress.
        MongoServer mongo = MongoLauncher.start(0);
        List<Connection2> configs = List.of(new Connection2(), new Connection2());
        configs.get(0).setName("Orders db");
        configs.get(1).setName("Stock db");
        configs.forEach(config -> {
            config.setHostAndPort("127.0.0.1", String.valueOf(mongo.getLocalAddress().getPort()));
            ConnectionManager.getInstance().getConnections().put(config);
        });
        // the service keeps the resources sent with the new folder and lists them to its members
        String folder = new ObjectId().toHexString();
        // kept holds the resources the service received and ids holds their new ids. Both fill
        // only when the POST answer runs.
        JsonArray kept = new JsonArray();
        JsonArray ids = new JsonArray();
        // For each entry of the body's "resources" array, the nested "resource" object gets a
        // fresh id and is stored. The folder is then answered with those ids as its resources.
        ANSWERS.put("POST /sharing/folders", body -> {
            JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("resources").forEach(copy -> {
                JsonObject resource = copy.getAsJsonObject().getAsJsonObject("resource");
                resource.addProperty("id", new ObjectId().toHexString());
                ids.add(resource.get("id"));
                kept.add(resource);
            });
            return "{\"_id\":\"" + folder + "\",\"name\":\"Reports\",\"permission\":\"ADMIN\",\"resources\":" + ids + "}";
        });
        // The list answer reads ids at request time, so it names whatever resources the POST
        // stored.
        ANSWERS.put("GET /sharing/folders", body -> "[{\"_id\":\"" + folder + "\",\"name\":\"Reports\",\"permission\":\"ADMIN\",\"resources\":" + ids + "}]");
        ANSWERS.put("/folders/" + folder + "/resources", body -> kept.toString());
        try {
            signedIn(() -> {
                configs.get(0).setUsername("ann");
                configs.get(0).setPassword("s3cret");
                TeamSharingPanel sidebar = new TeamSharingPanel(window, window.getShell(), () -> {
                });
                ShareFolderDialog dialog = new ShareFolderDialog();
                dialog.setBlockOnOpen(false);
                dialog.open();
                // The first Text on the first page is the folder's name field.
                find((Composite) dialog.getCurrentPage().getControl(), Text.class).setText("Reports");
                press(dialog, IDialogConstants.NEXT_ID);
                ResourceSelectionTree connections = find((Composite) dialog.getCurrentPage().getControl(), ResourceSelectionTree.class);
                // Only the tree rows whose ResourceSection key matches the id of one of the two
                // connections are checked.
                for (TreeItem item : connections.tree.getItems())
                    if (configs.stream().anyMatch(config -> config.getId().toString().equals(((ResourceSection) item.getData()).getKey())))
                        connections.setCheckState(item.getData(), CheckState.CHECKED);
                // Finish must raise no prompt while the folder and its resources are posted.
                assertEquals(List.of(), PromptCloser.closeWhile(display, () -> press(dialog, IDialogConstants.FINISH_ID)));

                // Each stored resource's "content" is Base64 text. Decoded as UTF-8, it must not
                // contain the username element.
                kept.forEach(sent -> assertFalse(new String(Base64.getDecoder().decode(sent.getAsJsonObject().get("content").getAsString()),
                        StandardCharsets.UTF_8).contains("<username>ann</username>"), "the user name stays with its maker"));
                // a member's machine has no copy of the connections, and a key store of its own: the folder's section lists the shared ones
                try {
                    // A new private key store becomes active, as it would on a member's machine.
                    // Any failure to create it fails the test.
                    KeyStore.setActive(KeyStore.createPrivate("member".toCharArray()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // With the local copies removed, the sidebar's rows can only come from the
                // service's folder resources.
                configs.forEach(config -> ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId())));
                // Polls until both shared connections are listed, for up to 60 seconds.
                waitFor(display, () -> shared(sidebar).size() == 2);
                assertEquals(List.of("Orders db", "Stock db"), shared(sidebar).stream().map(TreeItem::getText).sorted().toList());

                Tree tree = sidebar.tree;
                // get throws if the row is missing, which fails the test.
                TreeItem orders = shared(sidebar).stream().filter(item -> item.getText().equals("Orders db")).findFirst().get();
                tree.setSelection(orders);
                Event click = new Event();
                click.button = 1;
                // The double click opens the selected row. Waiting inside closeWhile catches any
                // prompt raised while the connection opens.
                assertEquals(List.of(), PromptCloser.closeWhile(display, () -> {
                    tree.notifyListeners(SWT.MouseDoubleClick, click);
                    waitFor(display, () -> ConnectionManager.getInstance().getOpenConnections().stream()
                            .anyMatch(open -> open.getId().equals(configs.get(0).getId())));
                }));
                assertTrue(ConnectionManager.getInstance().getOpenConnections().stream()
                        .anyMatch(open -> open.getId().equals(configs.get(0).getId())), "the shared connection opens");
                sidebar.dispose();
            });
        } finally {
            // Restores the singletons whatever the outcome: the key store, open connections, saved
            // connections, and the server.
            KeyStore.reset();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            configs.forEach(config -> ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId())));
            mongo.shutdownNow();
        }
    }

    /**
     * A Quick Share of a connection, accepted from the request as the service lists it (without its
     * content), saves the connection and tells the service (the content fetched by the request's id
     * was dropped, so nothing was saved and the request stayed open).
     */
    @Test
    void anAcceptedQuickShareSavesItsConnection() throws Exception {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Connection2 shared = new Connection2();
        shared.setName("Orders db");
        shared.setHostAndPort("127.0.0.1", "27017");
        // quickShared registers the list and content answers before signedIn starts the service.
        String id = quickShared(shared);
        try {
            List<String> requests = signedIn(() -> {
                // The request passed in is the listed copy without "content", so the content has
                // to be fetched by the request's id.
                InvitationManager.INSTANCE.acceptQuickShare(InvitationService.listQuickShareRequests().get(0));
                waitFor(display, () -> ConnectionManager.getInstance().contains(shared.getId()));
                settle(display);
            });
            assertTrue(ConnectionManager.getInstance().contains(shared.getId()), "the shared connection is saved");
            // The trailing space stands for the empty body of the accept request.
            assertTrue(requests.contains("POST /sharing/quickshares/" + id + "/accept "), requests.toString());
        } finally {
            ConnectionManager.getInstance().getConnections().removeAll(List.of(shared.getId()));
        }
    }

    /**
     * Accepting a Quick Share that the service refuses says so (the refusal read as a success, so
     * the user was told the request was accepted).
     */
    @Test
    void aQuickShareTheServiceDoesNotAcceptSaysSo() throws Exception {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Connection2 shared = new Connection2();
        shared.setName("Stock db");
        String id = quickShared(shared);
        // A null answer makes the service refuse the accept with a 404. The key ends in "/accept",
        // so it does not overlap the content key "/quickshares/<id>".
        ANSWERS.put("/quickshares/" + id + "/accept", body -> null);
        try {
            List<String> shown = new CopyOnWriteArrayList<>();
            signedIn(() -> shown.addAll(PromptCloser.closeWhile(display, () -> {
                InvitationManager.INSTANCE.acceptQuickShare(InvitationService.listQuickShareRequests().get(0));
                // The wait and the two settles give the error prompt time to open inside
                // closeWhile, where it is recorded in the list.
                waitFor(display, () -> ConnectionManager.getInstance().contains(shared.getId()));
                settle(display);
                settle(display);
            })));
            assertTrue(shown.contains("Error accepting Quick Share request"), shown.toString());
        } finally {
            ConnectionManager.getInstance().getConnections().removeAll(List.of(shared.getId()));
        }
    }

    /**
     * Lets the service hold a Quick Share of the connection from Zoe: listed without its content,
     * and with it by its id. Returns the request's id.
     */
    private static String quickShared(Connection2 shared) {
        // The full request carries the connection's "content". The listed copy is a deep copy, so
        // removing "content" from it leaves the request untouched.
        String id = new ObjectId().toHexString();
        JsonObject request = shared.getHolder().toJson();
        request.addProperty("id", id);
        request.add("sender", JsonParser.parseString("{\"name\":\"Zoe\",\"email\":\"zoe@example.org\"}"));
        JsonObject listed = request.deepCopy();
        listed.remove("content");
        // The list answer gives the copy without content, and the key ending in the request's id
        // gives the full request.
        ANSWERS.put("GET /sharing/quickshares", body -> "[" + listed + "]");
        ANSWERS.put("/quickshares/" + id, body -> request.toString());
        return id;
    }

    /** The rows below the section of shared connections of the sidebar's shared folder "Reports", expanded. */
    private static List<TreeItem> shared(TeamSharingPanel sidebar) {
        // expandAll makes the viewer create the child rows, so getItems can reach the section and
        // its connections.
        sidebar.viewer.expandAll();
        for (TreeItem folder : sidebar.tree.getItems())
            if (folder.getText().equals("Reports"))
                for (TreeItem section : folder.getItems())
                    if (section.getText().startsWith("Shared connections"))
                        return List.of(section.getItems());
        // An empty list means the folder or its section is not shown yet. waitFor polls until the
        // rows appear.
        return List.of();
    }

    /**
     * The service's answers (from the request's body) by the end of "METHOD path"; others get an
     * empty list. A null answer refuses the request (404).
     */
    private static final Map<String, Function<String, String>> ANSWERS = new ConcurrentHashMap<>();

    /**
     * Runs the action in the Ultimate edition and signed in, while a service of the test answers
     * the sharing client (see {@link #ANSWERS}); returns the requests it got ("METHOD path body").
     */
    private static List<String> signedIn(Runnable action) throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when the service URL is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request is keyed by method and path only, so a query string would not take part
            // in matching.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(request + " " + body);
            // Takes the first entry whose key ends the request and applies it to the body; if none
            // matches, the answer is "[]". ConcurrentHashMap fixes no iteration order, so each
            // test registers keys that match different requests.
            String text = ANSWERS.entrySet().stream().filter(a -> request.endsWith(a.getKey())).findFirst()
                    .map(a -> a.getValue()).orElse(any -> "[]").apply(body);
            byte[] answer = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            // A null answer gives a 404 with no body. An empty answer is sent with length -1,
            // which HttpServer treats as no body; otherwise the exact byte length is sent.
            exchange.sendResponseHeaders(text == null ? 404 : 200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The base URL ends in /sharing, which is why the expected request paths start with
        // /sharing.
        System.setProperty(InvitationService.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/sharing");
        AccountManager.INSTANCE.setAccountDetails(new AccountDetails("u1", "ann", "ann@example.com"));
        LicensedEdition.grant();
        // The finally block undoes each global setting even if the action fails, and clears the
        // answers registered before the call too.
        try {
            action.run();
        } finally {
            LicensedEdition.revoke();
            AccountManager.INSTANCE.setAccountDetails(null);
            System.clearProperty(InvitationService.URL_PROPERTY);
            ANSWERS.clear();
            server.stop(0);
        }
        // The list is filled on the server's thread and read on the test's thread, which is why it
        // is a CopyOnWriteArrayList.
        return requests;
    }

    private static void press(PageContext dialog, int button) {
        // Fires Selection at the dialog's button directly, as a click would, without moving the
        // mouse.
        dialog.getButton(button).notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the event loop until the condition holds, for up to 60 s. */
    private static void waitFor(Display display, BooleanSupplier condition) {
        // Checks the condition before each settle and stops at the 60-second deadline without
        // failing, so callers assert the condition afterwards.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
            settle(display);
        }
    }

    /** Runs the event loop for a while, so that the windows paint and the service's answers arrive. */
    private static void settle(Display display) {
        // 25 rounds of draining pending events, each followed by a 20 ms sleep, take at least half
        // a second.
        for (int i = 0; i < 25; i++) {
            while (display.readAndDispatch()) {
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, and keeps looping.
                Thread.currentThread().interrupt();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Control> T find(Composite parent, Class<T> type) {
        // Depth first: each child is tested before its descendants. The result is null when no
        // control of the type exists under parent.
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child))
                return (T) child;
            if (child instanceof Composite) {
                T found = find((Composite) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
