/*
 * Runs the collection history end to end against an in-memory MongoServer. Most tests edit or
 * remove shop.orders through a documents view, open the history tab from an AppWindow, and check
 * the rows it lists or the collection after a restore. Dialogs are answered by timer runnables
 * that rescan the display's shells every 200 ms and touch only shells missing from a snapshot
 * taken before the action. Each test cancels these runnables in finally. Some tests work on
 * storage directly instead: a SQLite history file through PathIndex and HistoryTable, or
 * DocumentMerger.applyChanges. Preferences changed by a test are set back afterwards.
 */
package app.history.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.sql.DriverManager;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.history.HistoryRecorder;
import app.storage.pool.FileNameBuilder;
import app.storage.pool.HistoryDataSource;
import app.update.model.ActionId;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.ResultsView;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.gui.EnumComboBox;
import app.welnerel.HistoryTable;
import app.welnerel.PathIndex;
import com.mongodb.client.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.app.storage.record.ActionEntry;
import t3.app.storage.record.ChangeType;
import t3.app.storage.record.update.ChangeDocument;
import t3.app.storage.record.update.UpdateRecord;
import t3.restore.format.DocumentMerger;
import t3.restore.key.DocumentKey;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.ExportFormat;
import t3.utils.format.DocumentFormatter;
import t3.utils.gui.collectionview.prefs.CollectionViewPage;
import t3.utils.keystore.KeyStore;
import t3.utils.preferences.AppPreferences;
import t3.utils.query.FindQuery;
import t3.utils.state.TabContext;
import t3.utils.views.ViewLayout;
import vault.store.KeyVault;

/**
 * Documents edited as JSON and in place, and removed, in the documents view of a connection that
 * always records its collection history are recorded: the collection's history then lists each
 * action, dated in the time zone chosen in the preferences; restoring an edit puts the document back,
 * and restoring a removal overwrites or keeps each conflicting document as chosen.
 */
class EditRecordedInHistoryTest {

    /**
     * A new server bound to a free port for each test and shut down after it, so every test starts
     * from the single document inserted in start.
     */
    private MongoServer server;
    private OpenConnection connection;
    private final Display display = Display.getDefault();

    /** The documents view of one collection, as a collection tab builds it. */
    static class CollectionView extends DocsView {
        /**
         * Fills the inherited results field itself, with a tree layout, so that shown can reach
         * field nodes of the first entry.
         */
        CollectionView(Composite parent, OpenConnection connection) {
            super(parent, SWT.NONE, null, connection, null);
            setDatabaseName("shop");
            setCollectionName("orders");
            results = new ResultsView(this, DocsViewType.DEFAULT, this, new DocumentFormatter());
            results.initWithFormat(true, false, false, ViewLayout.TREE_VIEW, ExportFormat.JSON_MONGO_SHELL);
        }

        /**
         * The tests call this before editDocument and removeDocument to pick the collection's
         * first loaded document.
         */
        void selectFirst() {
            results.selectSection(results.getDocument().getEntry(0));
        }

        /**
         * Gives the node that setFieldValue edits in place; its argument is a field name of the
         * first entry.
         */
        DocNode shown(String field) {
            return results.getDocument().getEntry(0).findChild(field);
        }

        /**
         * Selects every row before removeDocuments, so one removal covers both documents of that
         * test.
         */
        void selectAll() {
            results.getTreeView().selectAll(false);
        }
    }

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        // A random name for each test keeps one test's connections apart from another's.
        config.setName("history " + UUID.randomUUID());
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        // Recording is always on for updates and for deletions; the tests count and restore
        // exactly these records.
        config.getCollectionHistoryOptions().setAlwaysEnabled();
        config.getCollectionHistoryOptions().setRecordUpdate(true);
        config.getCollectionHistoryOptions().setRecordDeletion(true);
        connection = new OpenConnection(config);
        // Every test begins with {_id: 1, qty: 10}; the restore tests expect qty 10 to come back.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("qty", 10));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Three actions on one document: a JSON edit to 25, an in-place edit to 30, and a removal.
     * Each must appear as a history row.
     */
    @Test
    void anEditedDocumentShowsInTheCollectionHistory() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        if (!KeyStore.isInitialized()) {
            // as at the program's start, which opens the default key store when no master password is set
            KeyStore.useDefault();
        }
        // Holds the documents view; it is disposed in finally.
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        try {
            CollectionView view = openOrders(shell);
            view.selectFirst();
            // Shells that exist before editDocument; the loop after it treats any other shell as
            // the editor that the call opened.
            List<Shell> before = List.of(display.getShells());

            view.editDocument();
            for (Shell editor : display.getShells()) {
                if (!before.contains(editor)) {
                    // Replaces the editor's text so that qty goes from 10 to 25.
                    find(editor, CodeEditor.class).get(0).setText("{\"_id\": 1, \"qty\": 25}");
                    Button save = find(editor, Button.class).stream().filter(b -> "Save".equals(b.getText()))
                            .findFirst().get();
                    // Fires the Save button's selection listeners directly with a null event, as a
                    // click would, before the editor shell is closed.
                    save.notifyListeners(SWT.Selection, null);
                    save.setFocus();
                    editor.close();
                }
            }

            // The second recorded action: qty set in place to 30, using the view's history
            // options.
            view.setFieldValue(view.shown("qty"), FieldType.NUMBER_INT, 30, view.historyOptions());
            // Presses OK on any new shell every 200 ms, so the prompt raised by removeDocument is
            // answered while that call runs; it is cancelled right after.
            Runnable confirm = new Runnable() {
                public void run() {
                    for (Shell prompt : display.getShells()) {
                        if (!before.contains(prompt) && !prompt.isDisposed()) {
                            find(prompt, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst()
                                    .ifPresent(ok -> ok.notifyListeners(SWT.Selection, null));
                        }
                    }
                    display.timerExec(200, this);
                }
            };
            display.timerExec(200, confirm);
            view.selectFirst();
            view.removeDocument();
            display.timerExec(-1, confirm);

            CollectionHistoryTab tab = window.openCollectionHistory(connection, "shop", "orders");
            while (display.readAndDispatch()) {
                // the history list is filled on the UI thread
            }
            assertEquals(0, connection.getDatabase("shop").getCollection("orders").countDocuments());
            // One row for each action: the JSON edit, the in-place edit and the removal.
            assertEquals(3, tab.historyTable.getItemCount());
            tab.getTabItem().dispose();
        } finally {
            shell.dispose();
        }
    }

    /** Documents removed by the filter of Remove Documents... are recorded as a removal, as Remove Document's are. */
    @Test
    void documentsRemovedByTheRemoveDialogShowInTheCollectionHistory() {
        // Remove Documents... with its filter removes the only document, and the history lists
        // that as one removal row.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        if (!KeyStore.isInitialized()) {
            KeyStore.useDefault();
        }
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        List<Shell> before = List.of(display.getShells());
        // Presses every OK button of any new shell on each run, which covers the remove dialog and
        // any confirmation that follows it.
        Runnable ok = new Runnable() {
            public void run() {
                Stream.of(display.getShells()).filter(s -> !before.contains(s) && !s.isDisposed()).forEach(s -> find(s, Button.class)
                        .stream().filter(b -> "OK".equals(b.getText())).forEach(b -> b.notifyListeners(SWT.Selection, null)));
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, ok);
        try {
            CollectionView view = openOrders(shell);
            view.showRemoveDialog(true);
            CollectionHistoryTab tab = window.openCollectionHistory(connection, "shop", "orders");
            while (display.readAndDispatch()) {
                // the history list is filled on the UI thread
            }
            assertEquals(0, connection.getDatabase("shop").getCollection("orders").countDocuments());
            assertEquals(1, tab.historyTable.getItemCount());
        } finally {
            // The timer is cancelled before the shells go, so it does not press buttons during
            // disposal.
            display.timerExec(-1, ok);
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /**
     * Restoring an edit puts the document back as it was before it: the document of the same _id
     * is a conflict, which the user resolves by overwriting it with the collection history.
     */
    @Test
    void restoringAnEditPutsTheDocumentBackAsItWas() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.getShell().open();
        if (!KeyStore.isInitialized()) {
            KeyStore.useDefault();
        }
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        List<Shell> before = List.of(display.getShells());
        // Sets every EnumComboBox of a new dialog to overwrite existing documents, then presses
        // OK; the suppression is for the raw EnumComboBox type.
        Runnable answer = new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed()) {
                        find(dialog, EnumComboBox.class).forEach(c -> c.select(ConflictStrategy.OVERWRITE_EXISTING_DOCUMENTS));
                        find(dialog, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst()
                                .ifPresent(ok -> ok.notifyListeners(SWT.Selection, null));
                    }
                }
                display.timerExec(200, this);
            }
        };
        try {
            CollectionView view = openOrders(shell);
            // Records an update of qty from 10 to 25; restoring it should bring back 10, which
            // clashes with the live document of the same _id.
            view.setFieldValue(view.shown("qty"), FieldType.NUMBER_INT, 25, view.historyOptions());
            CollectionHistoryTab tab = window.openCollectionHistory(connection, "shop", "orders");
            while (display.readAndDispatch()) {
                // the history list is filled on the UI thread
            }
            tab.historyTable.setSelection(0);
            // Armed just before the restore, so it answers the conflict dialog that the restore
            // opens.
            display.timerExec(200, answer);
            tab.restoreItem.notifyListeners(SWT.Selection, null);
            // Polls the event loop for up to 60 seconds until the restored action has left the
            // table.
            long end = System.currentTimeMillis() + 60000;
            while (tab.historyTable.getItemCount() > 0 && System.currentTimeMillis() < end) {
                display.readAndDispatch();
            }
            assertEquals(new Document("_id", 1).append("qty", 10),
                    connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            display.timerExec(-1, answer);
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /**
     * Restoring an edit of a list element's field onto a document whose list has since grown
     * shorter leaves the document as it is, with no element to put the field back into.
     */
    @Test
    void restoringAnEditOfAnElementThatIsGoneKeepsTheDocument() {
        // The live list has one element, at index 0, while both sides of the recorded change name
        // items.1.qty. With no element 1 to write into, applyChanges must return a document equal
        // to live.
        Document live = new Document("_id", 1).append("items", List.of(new Document("qty", 1)));
        UpdateRecord record = new UpdateRecord(DocumentKey.fromDocument(live), ActionId.fromId(1), LocalDateTime.now(),
                List.of(new ChangeDocument(1, Optional.of(new Document("_id", 1).append("items.1.qty", 2)),
                        Optional.of(new Document("_id", 1).append("items.1.qty", 3)))));

        assertEquals(live, DocumentMerger.applyChanges(record, live));
    }

    /**
     * Removed documents that are back under the same _id are conflicts of the removal's restore;
     * chosen for each document, the conflict dialog's panes show them, and the restore overwrites
     * the one chosen to overwrite and keeps the one chosen to keep.
     */
    @Test
    void restoringARemovalOverwritesOrKeepsEachDocumentAsChosen() {
        MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
        // A second document; removing both and inserting changed copies makes two conflicts,
        // resolved differently.
        orders.insertOne(new Document("_id", 2).append("qty", 20));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.getShell().open();
        if (!KeyStore.isInitialized()) {
            KeyStore.useDefault();
        }
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        List<Shell> before = List.of(display.getShells());
        // One deadline shared by the dialog handler and the wait below it, which allows 5 seconds
        // more.
        long end = System.currentTimeMillis() + 60000;
        // An array, so the anonymous runnable can store the count of visible rows for the
        // assertion.
        int[] shown = {0};
        Runnable answer = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed()) {
                        List<Tree> panes = find(dialog, Tree.class);
                        // Only the conflict dialog has Tree panes; other new shells just get OK.
                        if (!panes.isEmpty()) {
                            Button oneByOne = find(dialog, Button.class).stream()
                                    .filter(b -> b.getText().startsWith("Let me choose")).findFirst().get();
                            // setSelection sends no Selection event in SWT, so the listeners are
                            // notified by hand to switch to choosing document by document.
                            oneByOne.setSelection(true);
                            oneByOne.notifyListeners(SWT.Selection, null);
                            // the documents that the pane shows: its rows that fit in it
                            Rectangle area = panes.get(0).getClientArea();
                            // Counts rows whose bottom edge lies within the client area, that is,
                            // the rows visible without scrolling.
                            shown[0] = (int) Stream.of(panes.get(0).getItems())
                                    .filter(i -> i.getBounds().y + i.getBounds().height <= area.y + area.height).count();
                            // While fewer than two rows fit and time remains, the dialog is left
                            // alone until the next run. After the deadline the handler goes on,
                            // and the assertion on shown reports the count.
                            if (shown[0] < 2 && System.currentTimeMillis() < end) {
                                continue;
                            }
                            // _id 1 is overwritten back to qty 10, and _id 2 keeps its live qty
                            // 21.
                            choose(dialog, panes.get(0), "1", "Overwrite with Collection History");
                            choose(dialog, panes.get(0), "2", "Skip document");
                        }
                        find(dialog, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst()
                                .ifPresent(ok -> ok.notifyListeners(SWT.Selection, null));
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, answer);
        try {
            CollectionView view = openOrders(shell);
            view.selectAll();
            // Removes both documents; the test then restores row 0 and expects the list to empty,
            // so this removal is the only row.
            view.removeDocuments();
            // Puts both _ids back with changed values, so the restore meets a conflict for each.
            orders.insertMany(List.of(new Document("_id", 1).append("qty", 11), new Document("_id", 2).append("qty", 21)));
            CollectionHistoryTab tab = window.openCollectionHistory(connection, "shop", "orders");
            while (display.readAndDispatch()) {
                // the history list is filled on the UI thread
            }
            tab.historyTable.setSelection(0);
            tab.restoreItem.notifyListeners(SWT.Selection, null);
            while (tab.historyTable.getItemCount() > 0 && System.currentTimeMillis() < end + 5000) {
                display.readAndDispatch();
            }
            assertEquals(2, shown[0]);
            // the restore succeeded, so the removal left the history
            assertEquals(0, tab.historyTable.getItemCount());
            // The result of the chosen actions: the first document as recorded, the second as it
            // was live.
            assertEquals(List.of(new Document("_id", 1).append("qty", 10), new Document("_id", 2).append("qty", 21)),
                    orders.find().into(new ArrayList<>()));
        } finally {
            display.timerExec(-1, answer);
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /**
     * The conflict dialog's panes show as many fields of a document as the preferences say, then
     * the more row, and opening it shows the next fields (it opened nothing).
     */
    @Test
    void openingTheMoreRowOfAConflictPaneShowsTheNextFields() {
        MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
        // One field for each document in the panes, so a document shows _id and then the more row.
        AppPreferences.getInstance().setChildNodesCount(1);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.getShell().open();
        if (!KeyStore.isInitialized()) {
            KeyStore.useDefault();
        }
        List<Shell> before = List.of(display.getShells());
        long end = System.currentTimeMillis() + 60000;
        List<String> shown = new ArrayList<>();
        Runnable answer = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed()) {
                        List<Tree> panes = find(dialog, Tree.class);
                        // A dialog with an empty pane is skipped until the next run, when its rows
                        // may be there.
                        if (!panes.isEmpty() && panes.get(0).getItemCount() > 0) {
                            TreeItem document = panes.get(0).getItem(0);
                            // setExpanded sends no Expand event, so the pane's Expand listeners
                            // are notified by hand before the item is expanded.
                            Event expand = new Event();
                            expand.item = document;
                            panes.get(0).notifyListeners(SWT.Expand, expand);
                            document.setExpanded(true);
                            Event open = new Event();
                            // The last child is the more row; DefaultSelection is the event for
                            // opening a row.
                            open.item = document.getItem(document.getItemCount() - 1);
                            panes.get(0).notifyListeners(SWT.DefaultSelection, open);
                            // Captures the children after the more row is opened; closing the
                            // dialog without OK leaves the collection unchanged.
                            Stream.of(document.getItems()).forEach(item -> shown.add(item.getText()));
                            dialog.close();
                        } else if (panes.isEmpty()) {
                            find(dialog, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst()
                                    .ifPresent(ok -> ok.notifyListeners(SWT.Selection, null));
                        }
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, answer);
        try {
            // Records a removal of {_id: 1, qty: 10} without removing it; the replace then makes
            // the live document differ, which gives the restore its conflict.
            HistoryRecorder.recordDelete(connection, "shop", "orders", List.of(orders.find().first()));
            orders.replaceOne(new Document("_id", 1), new Document("_id", 1).append("qty", 11));
            CollectionHistoryTab tab = window.openCollectionHistory(connection, "shop", "orders");
            while (display.readAndDispatch()) {
                // the history list is filled on the UI thread
            }
            tab.historyTable.setSelection(0);
            tab.restoreItem.notifyListeners(SWT.Selection, null);
            while (shown.isEmpty() && System.currentTimeMillis() < end) {
                display.readAndDispatch();
            }
            // With a count of 1 the pane first showed _id and the more row; after opening it shows
            // both fields. Conflict rows show only field names.
            assertEquals(List.of("_id", "qty"), shown);
        } finally {
            display.timerExec(-1, answer);
            // Sets the count to 100 so that later tests do not keep the limit of 1.
            AppPreferences.getInstance().setChildNodesCount(100);
            window.getShell().dispose();
        }
    }

    /**
     * The preview of a removal shows as many fields of a removed document as the preferences say,
     * then the more row, and opening it shows the next fields (it opened nothing).
     */
    @Test
    void openingTheMoreRowOfARemovalsPreviewShowsTheNextFields() {
        AppPreferences.getInstance().setChildNodesCount(1);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.getShell().open();
        if (!KeyStore.isInitialized()) {
            KeyStore.useDefault();
        }
        try {
            HistoryRecorder.recordDelete(connection, "shop", "orders", List.of(new Document("_id", 1).append("qty", 10)));
            CollectionHistoryTab tab = window.openCollectionHistory(connection, "shop", "orders");
            while (display.readAndDispatch()) {
                // the history list is filled on the UI thread
            }
            // Selects through the JFace viewer so that the viewer's selection listeners bring up
            // the preview of row 0; the loop after it lets the preview build.
            tab.historyViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(tab.historyViewer.getElementAt(0)));
            while (display.readAndDispatch()) {
            }
            // The first visible Tree in the tab's folder is taken as the removal's preview.
            Tree preview = find(tab.tabFolder, Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            TreeItem document = preview.getItem(0);
            Event expand = new Event();
            expand.item = document;
            preview.notifyListeners(SWT.Expand, expand);
            document.setExpanded(true);
            Event open = new Event();
            open.item = document.getItem(document.getItemCount() - 1);
            preview.notifyListeners(SWT.DefaultSelection, open);

            // Preview rows read "field: value", unlike the field names of the conflict panes.
            assertEquals(List.of("_id: 1", "qty: 10"), Stream.of(document.getItems()).map(TreeItem::getText).toList());
        } finally {
            AppPreferences.getInstance().setChildNodesCount(100);
            window.getShell().dispose();
        }
    }

    /**
     * Two connections record the history of a collection of the same name, each in a history file
     * of its own: each connection's history lists the actions of its own file, also when emptied
     * and recorded again.
     */
    @Test
    void eachConnectionsHistoryListsTheActionsOfItsOwnFile() throws Exception {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        if (!KeyStore.isInitialized()) {
            KeyStore.useDefault();
        }
        // A second connection to the same server, with its own random name and so its own history
        // file.
        Connection2 config = new Connection2();
        config.setName("history " + UUID.randomUUID());
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        OpenConnection other = new OpenConnection(config);
        // the other connection's history of shop.orders, as an earlier run of the program left it
        String file = new FileNameBuilder(other, "shop").buildName() + ".db";
        // Writes the other connection's file directly: its schema, an index entry under the hashed
        // collection name, and one successful Delete action.
        try (java.sql.Connection db = DriverManager.getConnection("jdbc:sqlite:" + HistoryDataSource.HISTORY_DIR.resolve(file))) {
            PathIndex index = new PathIndex(() -> db);
            index.createSchema();
            String name = new KeyVault().hashKey("orders");
            index.addEntry(name);
            new HistoryTable(() -> db).insertEntry(index.findEntry(name).get().getThird(),
                    new ActionEntry(ActionId.fromId(1), LocalDateTime.now(), 1, 10, ChangeType.Delete, ActionEntry.SUCCESS));
        }
        // this connection records a removal from its shop.orders first
        HistoryRecorder.recordDelete(connection, "shop", "orders", List.of(new Document("_id", 1)));

        CollectionHistoryTab tab = window.openCollectionHistory(other, "shop", "orders");
        while (display.readAndDispatch()) {
            // the history list is filled on the UI thread
        }
        // Only the action in the other connection's own file, not the removal recorded through the
        // first connection.
        assertEquals(1, tab.historyTable.getItemCount());
        List<Shell> before = List.of(display.getShells());
        // Runs once, 500 ms later, and presses buttons whose text reads "Yes" once the & mnemonic
        // marker is removed; this answers the empty confirmation.
        Runnable yes = () -> Stream.of(display.getShells()).filter(s -> !before.contains(s)).forEach(s -> find(s, Button.class)
                .stream().filter(b -> "Yes".equals(b.getText().replace("&", ""))).forEach(b -> b.notifyListeners(SWT.Selection, null)));
        display.timerExec(500, yes);
        // Empties the history, then a fresh removal is recorded and the list refreshed.
        tab.emptyItem.notifyListeners(SWT.Selection, null);
        HistoryRecorder.recordDelete(other, "shop", "orders", List.of(new Document("_id", 2)));
        tab.refreshItem.notifyListeners(SWT.Selection, null);
        while (display.readAndDispatch()) {
        }
        // the removal recorded after emptying, not the emptied one
        assertEquals(1, tab.historyTable.getItemCount());
        window.getShell().dispose();
    }

    /**
     * Two history tabs of the same collection: the history emptied in one and recorded again is
     * listed in the other as well.
     */
    @Test
    void aHistoryEmptiedInOneTabIsListedAgainInAnotherTab() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        if (!KeyStore.isInitialized()) {
            KeyStore.useDefault();
        }
        // The removal that is emptied through the first tab.
        HistoryRecorder.recordDelete(connection, "shop", "orders", List.of(new Document("_id", 1)));
        CollectionHistoryTab tab = window.openCollectionHistory(connection, "shop", "orders");
        // A second tab of the same collection; it must list what is recorded after the first tab
        // emptied the history.
        CollectionHistoryTab other = window.openCollectionHistory(connection, "shop", "orders");
        while (display.readAndDispatch()) {
        }
        List<Shell> before = List.of(display.getShells());
        display.timerExec(500, () -> Stream.of(display.getShells()).filter(s -> !before.contains(s)).forEach(s -> find(s, Button.class)
                .stream().filter(b -> "Yes".equals(b.getText().replace("&", ""))).forEach(b -> b.notifyListeners(SWT.Selection, null))));
        tab.emptyItem.notifyListeners(SWT.Selection, null);
        HistoryRecorder.recordDelete(connection, "shop", "orders", List.of(new Document("_id", 2)));
        other.refreshItem.notifyListeners(SWT.Selection, null);
        while (display.readAndDispatch()) {
        }
        assertEquals(1, other.historyTable.getItemCount());
        window.getShell().dispose();
    }

    /** Selects the row of the document of the given _id in the pane and applies the dialog's action to it. */
    private static void choose(Shell dialog, Tree pane, String id, String action) {
        // Rows are matched by their text, which is the document's _id. The first toolbar item with
        // the action's text is fired, and get throws if none exists, which fails the test.
        Stream.of(pane.getItems()).filter(i -> id.equals(i.getText())).forEach(pane::setSelection);
        find(dialog, ToolBar.class).stream().flatMap(b -> Stream.of(b.getItems())).filter(i -> action.equals(i.getText()))
                .findFirst().get().notifyListeners(SWT.Selection, null);
    }

    /** The documents view of shop.orders, its first page loaded. */
    private CollectionView openOrders(Shell shell) {
        CollectionView view = new CollectionView(shell, connection);
        // Loads the first page of up to 50 documents from offset 0, then polls for up to 60
        // seconds until the view has a result set. It returns the view even if loading has not
        // finished by then.
        view.getSession().loadPage(connection, FindQuery.forConnection(connection, "shop", "orders"), 50, 0, view);
        long end = System.currentTimeMillis() + 60000;
        while (view.getResultSet() == null && System.currentTimeMillis() < end) {
            display.readAndDispatch();
        }
        return view;
    }

    @Test
    void theTimeZoneChosenInThePreferencesDatesTheHistoryAndTheDocuments() {
        // The preference is saved first and restored in finally, since it is global to the
        // program.
        String saved = AppPreferences.getInstance().getTimeZone();
        AppPreferences.getInstance().setTimeZone(CollectionViewPage.timeZoneOffsets[0]);
        try {
            HistoryRow row = new HistoryRow(null, new ActionEntry(ActionId.fromId(1),
                    LocalDateTime.of(2026, 1, 2, 3, 4, 5), 1, 10, ChangeType.Update, ActionEntry.SUCCESS));

            // The action's local time 03:04:05 must appear in the date column under the first
            // offset that the preferences page offers.
            assertTrue(new DateLabelProvider(null).getText(row).contains("3:04:05"));

            // the documents view dates values in an offset chosen there
            AppPreferences.getInstance().setTimeZone("+05:00");
            // Date(0) is 1970-01-01T00:00Z; at +05:00 that is 05:00 on the same day, as the string
            // shows.
            assertEquals("1970-01-01T05:00:00.000+05:00", new DocumentFormatter().toDisplayString(new Date(0)));
        } finally {
            AppPreferences.getInstance().setTimeZone(saved);
        }
    }

    /**
     * Walks the tree depth-first. Each child is listed before its own descendants, and parent
     * itself is not included, so a control without children gives an empty list.
     */
    private static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }
}
