/*
 * Drives the results widgets on a real SWT display with data built in place. A ResultsView is fed
 * a RichDocument of root nodes. The live cursor and collection views are fed either a
 * java.lang.reflect.Proxy MongoCursor or an in-memory MongoServer. Each test builds its own Shell,
 * plus an AppWindow whose window context the live views take, then reads back tree item texts,
 * selection state and menu items. The live views fill their trees only once the event loop runs,
 * so those tests pump readAndDispatch until rows appear or 60 seconds pass.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCursor;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.Feature;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.document.DocNode;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.export.ExportFormat;
import t3.utils.query.FindQuery;
import t3.utils.docsview.liveview.LiveCursorView;
import t3.utils.format.DocumentFormatter;
import t3.utils.state.TabContext;
import t3.utils.stream.CommandBuilder;
import t3.utils.views.ViewLayout;

/**
 * A result is shown in the tree, table and JSON views, one at a time; the selection of the view
 * shown tells which document is selected. The tree's key column names each field, and each
 * document of a cursor's results (aggregation output, SQL aggregates) by its number and _id.
 */
class ResultsViewTest {

    @Test
    void theSameDocumentsShowInTreeTableAndJson() {
        // Display.getDefault returns the display of the current thread, creating it on first use,
        // so every test shares one display.
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            // The proxy answers each boolean-returning DocsActions method with true and every
            // other one with null, so the view finds each action allowed without a real action
            // handler.
            DocsActions actions = (DocsActions) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { DocsActions.class },
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
            RichDocument result = RichDocument.createDocument("people");
            // toRootNode turns each BSON document into a root node; Ann's fields keep their
            // insertion order, so _id is child 0 and name is child 1.
            result.add(CommandBuilder.toRootNode(new Document("_id", 1).append("name", "Ann").append("tags", List.of("a"))));
            result.add(CommandBuilder.toRootNode(new Document("_id", 2).append("name", "Bob")));

            ResultsView view = new ResultsView(shell, DocsViewType.DEFAULT, actions, new DocumentFormatter());
            // TREE_VIEW picks the layout the view starts in, which the next assertion checks right
            // after setDocument.
            view.initWithFormat(true, true, false, ViewLayout.TREE_VIEW, ExportFormat.JSON_MONGO_SHELL);
            view.setDocument(result);
            assertTrue(view.isTreeViewShown());
            assertTrue(view.isLoaded());
            // expandAll makes the viewer create the child items; before it, the root's child items
            // need not exist.
            view.getTreeView().getViewer().expandAll();
            // Column 0 is the key column: root 0 is Ann and its child 1 is the name field after
            // _id.
            assertEquals("name", view.getTreeView().getTree().getItem(0).getItem(1).getText(0));

            RootNode bob = (RootNode) result.getEntry(1);
            // Selecting Bob's root node makes getSelectedIndex report its position among the
            // result's entries, which is 1.
            view.selectSection(bob);
            assertEquals(bob, view.getSelectedDocument());
            assertEquals(1, view.getSelectedIndex());

            view.showTableView();
            assertTrue(view.isTableViewShown());
            // After the switch to the table, selectSection still drives the selection, now through
            // the table's own widget.
            view.selectSection(result.getEntry(0));
            assertEquals(result.getEntry(0), view.getSelectedDocument());
            assertTrue(view.getSelectionState().isSingleDocument());

            view.showJsonView();
            assertTrue(view.isJsonViewShown());
            // The JSON view writes every entry into one editor, so both names appear in its text;
            // the message argument prints that text when the assertion fails.
            String json = view.getJsonView().getEditor().getText();
            assertTrue(json.contains("\"Ann\"") && json.contains("\"Bob\""), json);
            // the caret starts in the first document
            assertEquals(result.getEntry(0), view.getSelectedDocument());
        } finally {
            // Disposing in finally also disposes the view's widgets when an assertion fails, so
            // later tests start without them.
            shell.dispose();
        }
    }

    /** The tree's value column shows a binary's data and a date as a date (it showed "org.bson.types.Binary@..."). */
    @Test
    void theTreeShowsBinaryAndDateValuesAsTheirData() {
        Shell shell = new Shell(Display.getDefault());
        try {
            DocsActions actions = (DocsActions) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { DocsActions.class }, (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
            RichDocument result = RichDocument.createDocument("files");
            // The children of the single root come in order _id, data, at, so items 1 and 2 below
            // are the binary and the date.
            result.add(CommandBuilder.toRootNode(new Document("_id", 1).append("data", new Binary(new byte[] { 1, 2, 3 }))
                    .append("at", new Date(1600000000000L))));
            ResultsView view = new ResultsView(shell, DocsViewType.DEFAULT, actions, new DocumentFormatter());
            view.initWithFormat(true, true, false, ViewLayout.TREE_VIEW, ExportFormat.JSON_MONGO_SHELL);
            view.setDocument(result);
            view.getTreeView().getViewer().expandAll();
            // Column 1 is the value column of the tree.
            String data = view.getTreeView().getTree().getItem(0).getItem(1).getText(1);
            assertTrue(data.contains("AQID"), data);
            // The date must render as text that starts with the asserted year-first prefix, not as
            // the Date's own toString.
            assertTrue(view.getTreeView().getTree().getItem(0).getItem(2).getText(1).startsWith("2020-09-1"));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void theDocumentsOfACursorAreKeyedByTheirNumberAndId() {
        Display display = Display.getDefault();
        // The window is made only for its window context, and its shell is disposed in finally
        // along with the test's own shell.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            // The three documents cover a numeric _id, a string _id and no _id at all.
            Iterator<Document> documents = List.of(new Document("_id", 7).append("qty", 1), new Document("_id", "ann"),
                    new Document("qty", 3)).iterator();
            // Only hasNext and next go to the iterator; every other cursor method, close included,
            // returns null.
            MongoCursor<?> cursor = (MongoCursor<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { MongoCursor.class }, (proxy, method, args) -> "hasNext".equals(method.getName())
                            ? documents.hasNext() : "next".equals(method.getName()) ? documents.next() : null);
            // The trailing braces make an anonymous subclass of LiveCursorView.
            LiveCursorView view = new LiveCursorView(shell, DocsViewType.DEFAULT, null, null, cursor,
                    window.getWindowContext(), ViewLayout.TREE_VIEW, null, 50, Feature.AGGREGATION_EDITOR) { };
            Tree tree = view.getViewer().getTree();
            // Events are dispatched until three rows exist or the deadline passes; after a
            // timeout, getItem below fails on the missing rows.
            for (long end = System.currentTimeMillis() + 60000; tree.getItemCount() < 3 && System.currentTimeMillis() < end;) {
                display.readAndDispatch();
            }
            // Each key starts with the document's 1-based position in brackets, then its _id in
            // shell syntax with strings quoted; a document without an _id gets the number alone.
            assertEquals(List.of("(1) {_id : 7}", "(2) {_id : \"ann\"}", "(3)"),
                    List.of(tree.getItem(0).getText(0), tree.getItem(1).getText(0), tree.getItem(2).getText(0)));
        } finally {
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /** A live view that starts in Tree view shows the document menu on the rows of its tree. */
    @Test
    void aLiveViewThatStartsInTheTreeShowsTheDocumentMenu() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            Iterator<Document> documents = List.of(new Document("_id", 7)).iterator();
            MongoCursor<?> cursor = (MongoCursor<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { MongoCursor.class }, (proxy, method, args) -> "hasNext".equals(method.getName())
                            ? documents.hasNext() : "next".equals(method.getName()) ? documents.next() : null);
            // This view has no connection and gets its rows from showDocument instead of a query.
            LiveCollectionView collection = new LiveCollectionView(shell, DocsViewType.DEFAULT, window.getWindowContext(), null,
                    ViewLayout.TREE_VIEW, Feature.SQL_QUERY);
            RichDocument result = RichDocument.createDocument("people");
            result.add(CommandBuilder.toRootNode(new Document("_id", 1)));
            collection.showDocument(result);
            // The same menu check runs over a collection view and a cursor view, both started in
            // the tree layout.
            for (DocsView view : List.of(collection, new LiveCursorView(shell, DocsViewType.DEFAULT, null, null, cursor,
                    window.getWindowContext(), ViewLayout.TREE_VIEW, null, 50, Feature.AGGREGATION_EDITOR) { })) {
                Tree tree = view.getViewer().getTree();
                for (long end = System.currentTimeMillis() + 60000; tree.getItemCount() == 0 && System.currentTimeMillis() < end;) {
                    display.readAndDispatch();
                }
                // setSelection fires no Selection event in SWT, so the next line sends one by hand
                // for the view to learn the selection.
                tree.setSelection(tree.getItem(0));
                tree.notifyListeners(SWT.Selection, new Event());
                // Sending Show runs the menu's show listeners, which is where menu items are
                // enabled or disabled for the current selection.
                tree.getMenu().notifyListeners(SWT.Show, new Event());
                assertTrue(Arrays.stream(tree.getMenu().getItems()).anyMatch(item -> "Copy Document".equals(item.getText()) && item.getEnabled()));
            }
        } finally {
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /**
     * The documents of a cursor (a $group's output, SQL aggregates) have no collection to be
     * written to: their menu offers no entry that writes (Remove Document and Paste Documents
     * threw out of the event loop).
     */
    @Test
    void theMenuOfACursorsDocumentsOffersNoEntryThatWrites() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            // The document is shaped like a $group output: a group key as _id and a computed
            // total.
            Iterator<Document> documents = List.of(new Document("_id", "a").append("total", 7)).iterator();
            MongoCursor<?> cursor = (MongoCursor<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { MongoCursor.class }, (proxy, method, args) -> "hasNext".equals(method.getName())
                            ? documents.hasNext() : "next".equals(method.getName()) ? documents.next() : null);
            Tree tree = new LiveCursorView(shell, DocsViewType.DEFAULT, null, null, cursor, window.getWindowContext(),
                    ViewLayout.TREE_VIEW, null, 50, Feature.AGGREGATION_EDITOR) { }.getViewer().getTree();
            for (long end = System.currentTimeMillis() + 60000; tree.getItemCount() == 0 && System.currentTimeMillis() < end;) {
                display.readAndDispatch();
            }
            tree.setSelection(tree.getItem(0));
            tree.notifyListeners(SWT.Selection, new Event());
            tree.getMenu().notifyListeners(SWT.Show, new Event());
            // Separators have empty text and are dropped; the enabled entries must be exactly
            // these three, in menu order.
            assertEquals(List.of("View Document", "Copy Document", "Refresh"), Arrays.stream(tree.getMenu().getItems())
                    .filter(item -> item.getEnabled() && !item.getText().isEmpty()).map(MenuItem::getText).toList());
        } finally {
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /** Last page of a results view (SQL, map-reduce) shows the last documents of its query (it showed the first page, counted from 0). */
    @Test
    void theLastPageOfALiveViewShowsTheLastDocuments() throws Exception {
        Display display = Display.getDefault();
        // The in-memory server gives the live view a real query to page through; bind() listens on
        // a free local port.
        MongoServer server = new MongoServer(new MemoryBackend());
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            Connection2 config = new Connection2();
            config.setHostAndPort("127.0.0.1", String.valueOf(server.bind().getPort()));
            OpenConnection connection = new OpenConnection(config);
            // The collection holds 120 documents with _id 1 to 120 in order.
            for (int i = 1; i <= 120; i++) {
                connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i));
            }
            LiveCollectionView view = new LiveCollectionView(shell, DocsViewType.DEFAULT, window.getWindowContext(), connection,
                    ViewLayout.TREE_VIEW, Feature.SQL_QUERY);
            view.loadView(connection, FindQuery.forConnection(connection, "shop", "orders"));
            // loading stays true while the view runs its query, so events are pumped until it
            // turns false or the deadline passes.
            for (long end = System.currentTimeMillis() + 60000; view.loading && System.currentTimeMillis() < end;) {
                display.readAndDispatch();
            }
            // The last-page tool item is found by its tooltip and clicked by sending it Selection.
            Arrays.stream(view.navBar.getItems()).filter(item -> "Show last page of results".equals(item.getToolTipText()))
                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            for (long end = System.currentTimeMillis() + 60000; view.loading && System.currentTimeMillis() < end;) {
                display.readAndDispatch();
            }
            // 120 documents leave 20 on the last page, and its first row is number 101, counted by
            // absolute position from 1.
            assertEquals(20, view.results.getDocument().getEntries().size());
            assertEquals("(101) {_id : 101}", ((DocNode) view.results.getDocument().getEntry(0)).getLabel());
        } finally {
            shell.dispose();
            window.getShell().dispose();
            // The server stops last, after the views that used it are disposed.
            server.shutdown();
        }
    }
}
