/*
 * Runs the index manager tab of the application window against an in-memory MongoDB server bound
 * to a free port, whose shop.orders collection starts with a name_1 index beside _id_. Most tests
 * open the tab, start an action and answer the dialogs it raises from a Runnable that reschedules
 * itself every 200 ms with timerExec, matching shells not open at the start by their data
 * (IndexDialog, IndexJsonDialog) or by their title. Meanwhile the test thread pumps the SWT event
 * loop in spin until a condition holds or a timeout passes, then cancels the Runnable with
 * timerExec(-1, ...) and checks the tree items or the server's indexes. Recursive helpers walk the
 * widget tree to fill editors, pick combo items and press buttons as a user would.
 */
package t3.eldanex.gui.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.model.IndexOptions;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.eldanex.gui.CollationEditor;
import app.utils.LicensedEdition;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.DocField;
import app.utils.document.FieldType;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.index2.IndexJsonDialog;
import t3.utils.state.TabContext;
import t3.utils.tasks2.TaskRunner;

/**
 * The main window opens the index manager of a collection: it lists the indexes at once (without
 * the upgrade prompt of the index copy), creates a TTL index and drops it again once the prompt is
 * confirmed; an index copied from one collection is pasted into another; a hide is sent to the
 * server; an index is created from its JSON, with a collation chosen in the collation editor; a
 * text index is created and recreated with its weights, also one a server lists as _fts and _ftsx.
 */
class IndexManagerJobTest {

    /**
     * Made fresh in start and shut down in stop, so indexes created by one test never reach the
     * next.
     */
    private MongoServer server;
    /**
     * Client of server, used both by the tab and by the test to read the server's indexes
     * directly.
     */
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Gives each test a second, known index, so the tab is expected to list _id_ then name_1.
        connection.getDatabase("shop").getCollection("orders").createIndex(new Document("name", 1));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void theIndexManagerCreatesAndDropsIndexes() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // The free edition has no index copy: only its use would ask for the upgrade. The drop
        // prompt is confirmed.
        List<String> prompts = new ArrayList<>();
        // Shells already open here are ignored by the answer, so only dialogs raised by the test's
        // own actions are answered.
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                // Rescheduling before handling any shell keeps the answer running every 200 ms
                // until timerExec(-1, answer) cancels it.
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed() && prompt.isVisible()) {
                        prompts.add(prompt.getText());
                        // Only the drop confirmation has a Drop Index button; any other prompt,
                        // such as an upgrade notice, is closed instead.
                        if (!press(prompt, "&Drop Index")) {
                            prompt.close();
                        }
                    }
                }
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        // Refreshed with no index to select; the assertion right after expects the list to be
        // filled when the call returns.
        tab.refreshIndexes(null);
        assertEquals(List.of("_id_", "name_1"), names(tab));

        Document keys = new Document("created", 1);
        IndexOptions options = new IndexOptions().name("created_1").expireAfter(3600L, TimeUnit.SECONDS);
        // The create runs as a background operation with IndexCreatedTask as its follow-up for the
        // tab, so spin waits for the list to show the new index.
        TaskRunner.startOperation(new IndexCreateTask(tab, false, null, "created_1", keys, options), null,
                new IndexCreatedTask(tab, new IndexInfo(), "created_1", false, null));
        spin(display, () -> names(tab).contains("created_1"));
        // The index just created must become the tab's selection, which is what onDropIndex then
        // acts on.
        assertEquals("created_1", tab.selectedIndex.getName());

        tab.onDropIndex();
        spin(display, () -> !names(tab).contains("created_1"));
        // Cancels the pending answer so it cannot touch shells raised later.
        display.timerExec(-1, answer);
        assertEquals(List.of("_id_", "name_1"), names(tab));
        // The last prompt seen must be the drop confirmation, titled Drop Index.
        assertEquals("Drop Index", prompts.get(prompts.size() - 1));
        tab.getTabItem().dispose();
    }

    @Test
    void theTabListsTheIndexesWhenItOpensWithoutPromptsAndARefreshOpensNoTab() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("indexes").toString());
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // The connection is registered with the ConnectionManager and loaded back, so the tab is
        // opened for a saved connection rather than the one made in start.
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection saved = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // Tab count before opening, to check below that the refresh opens no second tab.
        int tabs = window.getTabManager().getAllTabs().length;
        List<String> names = new ArrayList<>();

        // A switch back to the tab refreshes it.
        List<String> prompts = PromptCloser.closeWhile(display, () -> {
            IndexManagerTab tab = window.openIndexManager(saved, "shop", "orders");
            // The names are read right after opening, before any event is dispatched, so the list
            // must already be filled when openIndexManager returns.
            names.addAll(names(tab));
            tab.refresh();
            // A condition that never holds makes spin just pump events for one second, letting
            // anything the refresh schedules run.
            spin(display, () -> false, 1000);
        });

        assertEquals(List.of("_id_", "name_1"), names);
        assertEquals(List.of(), prompts);
        // Exactly one tab more than before: the one opened here, with the refresh opening none.
        assertEquals(tabs + 1, window.getTabManager().getAllTabs().length);
        saved.close();
        // Removes the saved connection from the singleton ConnectionManager, so later tests do not
        // see it.
        ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        window.getShell().dispose();
    }

    @Test
    void anIndexIsCreatedFromItsJsonWithACollation() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> steps = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (before.contains(shell) || shell.isDisposed() || !shell.isVisible()) {
                        continue;
                    }
                    // Each branch runs once, guarded by the step names already recorded, and the
                    // order in which they fire is asserted at the end.
                    if (shell.getData() instanceof IndexJsonDialog && !steps.contains("json")) {
                        // The index as JSON: its fields, then its options.
                        steps.add("json");
                        // editors collects StyledText widgets depth first in child order; the
                        // first is filled with the keys, the second with the options.
                        List<StyledText> editors = editors(shell, new ArrayList<>());
                        editors.get(0).setText("{ \"loc\": \"2dsphere\" }");
                        editors.get(1).setText("{ \"name\": \"loc_partial\", \"partialFilterExpression\": { \"open\": true } }");
                        pressId(shell, IDialogConstants.OK_ID);
                    } else if (shell.getData() instanceof IndexDialog && !steps.contains("dialog")) {
                        steps.add("dialog");
                        // Button id 100 of the Add index dialog opens the Index JSON dialog, which
                        // the next tick fills.
                        pressId(shell, 100);
                    } else if (shell.getData() instanceof IndexDialog && steps.contains("json") && !steps.contains("collation")) {
                        // The collation editor: a French locale, compared at the secondary strength.
                        steps.add("collation");
                        // choose fires Selection after selecting, so the dialog's listeners see
                        // the change as though made by a user.
                        choose(shell, "fr");
                        choose(shell, "2 (secondary)");
                    } else if (shell.getData() instanceof IndexDialog && steps.contains("collation") && !steps.contains("create")) {
                        steps.add("create");
                        pressId(shell, IDialogConstants.OK_ID);
                    } else if (!(shell.getData() instanceof IndexDialog) && !(shell.getData() instanceof IndexJsonDialog)) {
                        steps.add(shell.getText());
                        shell.close();
                    }
                }
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        // Pumps events for 1.5 s with the answer running, letting the tab finish opening before
        // Add index.
        spin(display, () -> false, 1500);

        tab.onAddIndex();
        spin(display, () -> names(tab).contains("loc_partial"), 10000);
        display.timerExec(-1, answer);

        // The exact list proves no message appeared and each dialog step ran once, in this order.
        assertEquals(List.of("dialog", "json", "collation", "create"), steps);
        Document created = null;
        for (Document index : connection.getDatabase("shop").getCollection("orders").listIndexes()) {
            if ("loc_partial".equals(index.getString("name"))) {
                created = index;
            }
        }
        // The server must hold the keys and partial filter typed in the JSON dialog and the
        // collation chosen in the combos, the item 2 (secondary) giving strength 2.
        assertEquals(new Document("loc", "2dsphere"), created.get("key"));
        assertEquals(new Document("open", true), created.get("partialFilterExpression"));
        assertEquals(new Document("locale", "fr").append("strength", 2), created.get("collation"));
        tab.getTabItem().dispose();
    }

    @Test
    void aCopiedIndexIsPastedIntoAnotherCollection() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // archive starts with only _id_, so name_1 can appear there only through the paste.
        connection.getDatabase("shop").createCollection("archive");
        List<Shell> before = List.of(display.getShells());
        Runnable closePrompts = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed() && prompt.isVisible()) {
                        prompt.close();
                    }
                }
            }
        };
        display.timerExec(200, closePrompts);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "archive");
        tab.refreshIndexes(null);
        assertEquals(List.of("_id_"), names(tab));

        // Copies name_1 of orders, then pastes it into archive with the copy data the tab's index
        // service gives for the target collection.
        window.getIndexClipboard().copy(connection, "shop", "orders", "name_1");
        window.getIndexClipboard().paste(connection, "shop", "archive", tab.indexService.getCopyData(connection, "shop", "archive"));
        // The tab is refreshed by the paste's end only for a connection of the connection tree:
        // this one is not, so the tab is refreshed here.
        spin(display, () -> tab.indexService.exists(connection, "shop", "archive", "name_1"));
        display.timerExec(-1, closePrompts);
        tab.refreshIndexes(null);

        assertEquals(List.of("_id_", "name_1"), names(tab));
        tab.getTabItem().dispose();
    }

    @Test
    void hidingAnIndexShowsTheServersRefusal() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable closePrompts = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed() && prompt.isVisible()) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
            }
        };
        display.timerExec(200, closePrompts);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        // Refreshing with name_1 makes it the selected index, which is then handed to
        // onToggleHidden.
        tab.refreshIndexes("name_1");

        // The in-memory server has no collMod, so the hide fails and the index stays as it was.
        tab.onToggleHidden(tab.selectedIndex);
        // closePrompts records and closes the error prompt; spin waits until its title is among
        // those seen.
        spin(display, () -> prompts.contains("Index hide error"));
        display.timerExec(-1, closePrompts);

        assertEquals("Index hide error", prompts.get(prompts.size() - 1));
        // The list is unchanged after the refusal.
        assertEquals(List.of("_id_", "name_1"), names(tab));
        tab.getTabItem().dispose();
    }

    /** An edit that makes the index unique drops it and creates it again, once the prompt is confirmed. */
    @Test
    void anEditThatMakesTheIndexUniqueRecreatesIt() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (before.contains(shell) || shell.isDisposed() || !shell.isVisible()) {
                        continue;
                    }
                    // prompts.isEmpty() lets the edit dialog be filled only once; if it is met
                    // again later it is left alone.
                    if (shell.getData() instanceof IndexDialog && prompts.isEmpty()) {
                        prompts.add("edited");
                        // press ticks the Unique check box and fires Selection, and OK then
                        // submits the edit.
                        press(shell, "Unique");
                        pressId(shell, IDialogConstants.OK_ID);
                    } else if (!(shell.getData() instanceof IndexDialog)) {
                        prompts.add(shell.getText());
                        // The confirmation is answered with its Drop and recreate index button;
                        // any other message has no such button and is closed.
                        if (!press(shell, "Drop and recreate index")) {
                            shell.close();
                        }
                    }
                }
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        tab.refreshIndexes("name_1");
        tab.onEditIndex();
        // Waits until the server lists name_1 with unique set to true.
        spin(display, () -> Boolean.TRUE.equals(index("name_1").get("unique")));
        display.timerExec(-1, answer);

        // edited, then the Edit index confirmation, and no other message.
        assertEquals(List.of("edited", "Edit index"), prompts);
        assertEquals(true, index("name_1").get("unique"));
        tab.getTabItem().dispose();
    }

    /**
     * The Index JSON dialog of the Add index dialog tells a collation of strength 9 (Validate JSON)
     * and JSON left open (Apply JSON), and stays open.
     */
    @Test
    void theIndexJsonDialogTellsItsErrors() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> steps = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                // A message over the dialogs is handled alone in a tick, so each error title is
                // recorded before the JSON dialog is driven again.
                if (closeMessage(display, before, steps)) {
                    return;
                }
                for (Shell shell : display.getShells()) {
                    // The JSON dialog is driven in three ticks: a strength of 9 checked with
                    // button 101, then keys left unclosed applied with OK, then Cancel.
                    if (shell.getData() instanceof IndexJsonDialog && !steps.contains("cancel")) {
                        List<StyledText> editors = editors(shell, new ArrayList<>());
                        if (!steps.contains("strength 9")) {
                            steps.add("strength 9");
                            editors.get(0).setText("{ \"loc\": 1 }");
                            editors.get(1).setText("{ \"collation\": { \"locale\": \"fr\", \"strength\": 9 } }");
                            // Button 101 validates the JSON without closing the dialog; the
                            // message it raises is expected to be titled Error in Collation.
                            pressId(shell, 101);
                        } else if (!steps.contains("open")) {
                            steps.add("open");
                            // The missing closing brace makes OK raise a message expected to be
                            // titled JSON Validation, with the dialog kept open.
                            editors.get(0).setText("{ \"loc\": 1 ");
                            pressId(shell, IDialogConstants.OK_ID);
                        } else {
                            steps.add("cancel");
                            pressId(shell, IDialogConstants.CANCEL_ID);
                        }
                        // One action per tick, so the message it raises is closed by closeMessage
                        // on the next tick before anything else is pressed.
                        return;
                    }
                }
                // Reached only when no JSON dialog is open: at first it opens that dialog from Add
                // index, and after Cancel it closes the Add index dialog.
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof IndexDialog && steps.isEmpty()) {
                        steps.add("add");
                        pressId(shell, 100);
                    } else if (shell.getData() instanceof IndexDialog && steps.contains("cancel")) {
                        steps.add("closed");
                        shell.close();
                    }
                }
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        tab.onAddIndex();
        spin(display, () -> steps.contains("closed"));
        display.timerExec(-1, answer);

        // Each message title sits right after the step that raised it, proving each error was told
        // and the JSON dialog stayed open until Cancel.
        assertEquals(List.of("add", "strength 9", "Error in Collation", "open", "JSON Validation", "cancel", "closed"), steps);
        tab.getTabItem().dispose();
    }

    /** Strength 9 typed in the Collation tab's JSON view is told on Create index, which makes no index. */
    @Test
    void aCollationOfStrength9IsToldOnCreate() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> steps = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                if (closeMessage(display, before, steps)) {
                    return;
                }
                for (Shell shell : display.getShells()) {
                    // The JSON dialog here sets only the keys and the name, so strength 9 can
                    // reach the index only through the collation pane.
                    if (shell.getData() instanceof IndexJsonDialog) {
                        steps.add("json");
                        List<StyledText> editors = editors(shell, new ArrayList<>());
                        editors.get(0).setText("{ \"loc\": 1 }");
                        editors.get(1).setText("{ \"name\": \"loc_fr\" }");
                        pressId(shell, IDialogConstants.OK_ID);
                        return;
                    }
                }
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof IndexDialog && steps.isEmpty()) {
                        steps.add("add");
                        pressId(shell, 100);
                    } else if (shell.getData() instanceof IndexDialog && !steps.contains("create")) {
                        steps.add("create");
                        // The collation pane is found under the Add index dialog; its first Text
                        // gets the JSON, and Selection is fired on its toolbar's item 1 before OK.
                        CollationEditor pane = find(shell, CollationEditor.class);
                        find(pane, Text.class).setText("{ \"locale\": \"fr\", \"strength\": 9 }");
                        find(pane, ToolBar.class).getItem(1).notifyListeners(SWT.Selection, new Event());
                        pressId(shell, IDialogConstants.OK_ID);
                    } else if (shell.getData() instanceof IndexDialog) {
                        steps.add("still open");
                        shell.close();
                    }
                }
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        tab.onAddIndex();
        spin(display, () -> steps.size() == 4);
        display.timerExec(-1, answer);

        assertEquals(List.of("add", "json", "create", "Index creation error"), steps);
        // index gives an empty Document when no index has the name, so this proves loc_fr was
        // never created.
        assertEquals(new Document(), index("loc_fr"));
        tab.getTabItem().dispose();
    }

    /** A text index is created with the field weights set in the Text options tab. */
    @Test
    void aTextIndexIsCreatedWithItsWeights() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> steps = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                if (closeMessage(display, before, steps)) {
                    return;
                }
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof IndexDialog && steps.isEmpty()) {
                        steps.add("create");
                        IndexDialog dialog = (IndexDialog) shell.getData();
                        // The field name is typed into the fields section's combo, the text type
                        // is chosen, and Add field then adds body as a key.
                        dialog.fieldsSection.fieldNameCombo.setText("body");
                        choose(shell, "text");
                        press(shell, "Add field");
                        // The weight 5 for body is set straight on the text options section before
                        // OK.
                        dialog.textOptionsSection.addField("body", 5);
                        pressId(shell, IDialogConstants.OK_ID);
                    }
                }
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        tab.onAddIndex();
        spin(display, () -> names(tab).contains("body_text"));
        display.timerExec(-1, answer);

        assertEquals(List.of("create"), steps);
        assertEquals(new Document("body", 5), index("body_text").get("weights"));
        tab.getTabItem().dispose();
    }

    /**
     * The in-memory server, listing a text index's keys as a server does (_fts and _ftsx, the
     * fields being in its weights) and keeping the keys of the indexes created.
     */
    static class TextIndexBackend extends MemoryBackend {
        /**
         * Keys of every index named in createIndexes commands, in the order received; the test
         * clears it after its own setup create.
         */
        final List<Object> createdKeys = new ArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public de.bwaldvogel.mongo.bson.Document handleCommand(io.netty.channel.Channel channel, String databaseName, String command,
                de.bwaldvogel.mongo.bson.Document query) {
            // The keys are recorded before the command reaches the memory backend, so a create the
            // backend refuses is counted as well.
            if ("createIndexes".equals(command)) {
                ((List<Object>) query.get("indexes")).forEach(index -> createdKeys.add(((de.bwaldvogel.mongo.bson.Document) index).get("key")));
            }
            de.bwaldvogel.mongo.bson.Document reply = super.handleCommand(channel, databaseName, command, query);
            // Each listed index that has weights is listed with its key replaced by _fts and
            // _ftsx; indexes without weights pass unchanged. For example key {body: "text"} is
            // listed as {_fts: "text", _ftsx: 1}.
            if ("listIndexes".equals(command)) {
                List<Object> batch = (List<Object>) ((de.bwaldvogel.mongo.bson.Document) reply.get("cursor")).get("firstBatch");
                batch.replaceAll(index -> ((de.bwaldvogel.mongo.bson.Document) index).get("weights") == null ? index
                        : new de.bwaldvogel.mongo.bson.Document((de.bwaldvogel.mongo.bson.Document) index).append("key",
                                new de.bwaldvogel.mongo.bson.Document("_fts", "text").append("_ftsx", 1)));
            }
            return reply;
        }
    }

    /** A text index read from a server as _fts and _ftsx is edited with its own field and created again on it, with its weights. */
    @Test
    void anEditedTextIndexOfAServerIsCreatedAgainOnItsField() {
        TextIndexBackend backend = new TextIndexBackend();
        MongoServer listing = new MongoServer(backend);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(listing.bind().getPort()));
        OpenConnection real = new OpenConnection(config);
        real.getDatabase("shop").getCollection("orders").createIndex(new Document("body", "text"),
                new IndexOptions().weights(new Document("body", 5)));
        // Drops the key of the setup create, so only the keys sent by the tab's recreate are seen.
        backend.createdKeys.clear();
        // The edit is done under the licensed edition; the revoke in finally puts later tests back
        // on the free edition.
        LicensedEdition.grant();
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> steps = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (before.contains(shell) || shell.isDisposed() || !shell.isVisible()) {
                        continue;
                    }
                    if (shell.getData() instanceof IndexDialog && steps.isEmpty()) {
                        steps.add("edited");
                        // Ticking Sparse changes the index, and the dialog then asks to drop and
                        // recreate it, as the steps assertion shows.
                        press(shell, "Sparse");
                        pressId(shell, IDialogConstants.OK_ID);
                    } else if (!(shell.getData() instanceof IndexDialog)) {
                        steps.add(shell.getText());
                        if (!press(shell, "Drop and recreate index")) {
                            shell.close();
                        }
                    }
                }
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(real, "shop", "orders");
        tab.refreshIndexes("body_text");
        tab.onEditIndex();
        // Waits for the recreate's createIndexes command to reach the backend.
        spin(display, () -> !backend.createdKeys.isEmpty());
        display.timerExec(-1, answer);
        try {
            assertEquals(List.of("edited", "Edit index"), steps);
            // The recreate must use the real field body as a text key, not the listed _fts and
            // _ftsx keys.
            assertEquals(List.of(new de.bwaldvogel.mongo.bson.Document("body", "text")), backend.createdKeys);
            // and with the weights it had
            assertEquals(new Document("body", 5), real.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>())
                    .stream().filter(index -> "body_text".equals(index.getString("name"))).findFirst().get().get("weights"));
        } finally {
            LicensedEdition.revoke();
            tab.getTabItem().dispose();
            real.close();
            listing.shutdown();
        }
    }

    /** Ctrl+C in the index list with no index selected copies nothing. */
    @Test
    void copyWithNoIndexSelectedCopiesNothing() {
        LicensedEdition.grant();
        try {
            Display display = Display.getDefault();
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
            IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
            Event event = new Event();
            event.keyCode = 'c';
            // MOD1 is the platform's primary modifier (Ctrl, or Command on macOS), so this is the
            // copy shortcut.
            event.stateMask = SWT.MOD1;
            tab.indexTree.notifyListeners(SWT.KeyDown, event);

            // With no selection the clipboard must hold no source.
            assertEquals(null, window.getIndexClipboard().getSourceSelection());
            tab.getTabItem().dispose();
        } finally {
            LicensedEdition.revoke();
        }
    }

    /**
     * A text index whose creation fails is kept for "Add index"'s "Yes, continue" with its weights
     * (they were lost, so the index continued with was created without them).
     */
    @Test
    void aFailedTextIndexIsKeptWithItsWeights() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("indexes").toString());
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("title", "a"), new Document("title", "a")));
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> steps = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                // Only messages are expected here: closeMessage records and closes each one.
                closeMessage(display, before, steps);
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        // unique over duplicate titles: the server refuses the build
        IndexDefinition definition = new IndexDefinition(new Document("title", "text"), new Document("name", "title_text").append("unique", true));
        // Weight 3 for title is set on the definition, and toIndexOptions is expected to carry it
        // into the create options.
        definition.setWeights(new ArrayList<>(List.of(new DocField("title", FieldType.NUMBER_INT, 3))));
        TaskRunner.startOperation(new IndexCreateTask(tab, false, null, "title_text", new Document("title", "text"), definition.toIndexOptions()), null,
                new IndexCreatedTask(tab, new IndexInfo(definition, "Text", 0, ""), "title_text", false, null));
        spin(display, () -> !steps.isEmpty());
        display.timerExec(-1, answer);

        assertEquals(List.of("Index creation error"), steps);
        // The configuration kept for shop.orders is read back; its weights must still give title
        // 3.
        IndexInfo kept = IndexConfigStore.getInstance().loadConfiguration(connection, "shop", "orders");
        assertEquals(new Document("title", 3), kept.getDefinition().toIndexOptions().getWeights());
        tab.getTabItem().dispose();
    }

    /** The weights typed into the options of the Index JSON dialog are those the text index is created with. */
    @Test
    void aTextIndexIsCreatedWithTheWeightsOfItsJson() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> steps = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (before.contains(shell) || shell.isDisposed() || !shell.isVisible()) {
                        continue;
                    }
                    if (shell.getData() instanceof IndexJsonDialog && !steps.contains("json")) {
                        steps.add("json");
                        List<StyledText> editors = editors(shell, new ArrayList<>());
                        editors.get(0).setText("{ \"title\": \"text\" }");
                        // The weights appear only in the options JSON; the Add index dialog sets
                        // none itself.
                        editors.get(1).setText("{ \"name\": \"title_text\", \"weights\": { \"title\": 5 } }");
                        pressId(shell, IDialogConstants.OK_ID);
                    } else if (shell.getData() instanceof IndexDialog && !steps.contains("dialog")) {
                        steps.add("dialog");
                        pressId(shell, 100);
                    } else if (shell.getData() instanceof IndexDialog && steps.contains("json") && !steps.contains("create")) {
                        steps.add("create");
                        pressId(shell, IDialogConstants.OK_ID);
                    } else if (!(shell.getData() instanceof IndexDialog) && !(shell.getData() instanceof IndexJsonDialog)) {
                        steps.add(shell.getText());
                        shell.close();
                    }
                }
            }
        };
        display.timerExec(200, answer);
        IndexManagerTab tab = window.openIndexManager(connection, "shop", "orders");
        spin(display, () -> false, 1500);

        tab.onAddIndex();
        spin(display, () -> names(tab).contains("title_text"), 10000);
        display.timerExec(-1, answer);

        // dialog, json and create only: the index was created with no message shown.
        assertEquals(List.of("dialog", "json", "create"), steps);
        assertEquals(new Document("title", 5), index("title_text").get("weights"));
        tab.getTabItem().dispose();
    }

    /** Closes a message shown over the dialogs and adds its title to the steps; false when there is none. */
    private static boolean closeMessage(Display display, List<Shell> before, List<String> steps) {
        for (Shell shell : display.getShells()) {
            // Shells open before the test and the two index dialogs are skipped, and at most one
            // message is closed per call.
            if (!before.contains(shell) && shell.isVisible() && !(shell.getData() instanceof IndexDialog)
                    && !(shell.getData() instanceof IndexJsonDialog)) {
                steps.add(shell.getText());
                shell.close();
                return true;
            }
        }
        return false;
    }

    /** The first control of this type under control, depth first. */
    private static <T> T find(Control control, Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        // Only a Composite has children to search; any other control ends its branch with null.
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the index called name of shop.orders from the server, giving an empty Document when
     * none matches, so a missing index fails on its fields rather than on a null.
     */
    private Document index(String name) {
        for (Document index : connection.getDatabase("shop").getCollection("orders").listIndexes()) {
            if (name.equals(index.getString("name"))) {
                return index;
            }
        }
        return new Document();
    }

    /**
     * Names in tree order, taken from the IndexInfo each top-level item holds as its data.
     */
    private static List<String> names(IndexManagerTab tab) {
        List<String> names = new ArrayList<>();
        for (TreeItem item : tab.indexTree.getItems()) {
            names.add(((IndexInfo) item.getData()).getName());
        }
        return names;
    }

    private static void spin(Display display, BooleanSupplier done) {
        spin(display, done, 10000);
    }

    /**
     * Pumps events until done holds or millis pass, checking done before each dispatch, so a
     * condition already true returns at once; when no event is pending display.sleep waits. A
     * timeout returns without failing, leaving the assertions after it to tell.
     */
    private static void spin(Display display, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Collects StyledText widgets depth first in child order; a StyledText's own children are not
     * searched.
     */
    private static List<StyledText> editors(Composite parent, List<StyledText> found) {
        for (Control child : parent.getChildren()) {
            if (child instanceof StyledText) {
                found.add((StyledText) child);
            } else if (child instanceof Composite) {
                editors((Composite) child, found);
            }
        }
        return found;
    }

    /** Selects the item of this text in the combo that has it, as a user would. */
    private static boolean choose(Control control, String item) {
        if (control instanceof Combo && Arrays.asList(((Combo) control).getItems()).contains(item)) {
            Combo combo = (Combo) control;
            // Selecting a combo item from code fires no event in SWT, so Selection is sent by
            // hand.
            combo.select(combo.indexOf(item));
            combo.notifyListeners(SWT.Selection, new Event());
            return true;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (choose(child, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses the dialog button of this id (JFace keeps the id as the button's data). */
    private static boolean pressId(Control control, int id) {
        if (control instanceof Button && Integer.valueOf(id).equals(control.getData())) {
            ((Button) control).notifyListeners(SWT.Selection, null);
            return true;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (pressId(child, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses the button of this text under control (a check box is ticked); false when there is none. */
    private static boolean press(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            ((Button) control).setSelection((control.getStyle() & SWT.CHECK) != 0);
            ((Button) control).notifyListeners(SWT.Selection, null);
            return true;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (press(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
