/*
 * Runs DocsView reading and editing against an in-memory MongoServer holding shop.orders. Before
 * each test the collection is seeded with five orders, _id 1 to 5, with qty equal to ten times
 * _id. Most tests then call readPage, which loads one page in the background and pumps the event
 * loop until the view has a result set. After that they edit tree cells, use the document editor
 * and the insert prompt, or switch on the connection's read-only lock. Modal prompts are closed or
 * answered from display timers or PromptCloser, and any test that turns on the paid edition turns
 * it off again in finally.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.viewers.TreeViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.CloseEvent;
import app.utils.Feature;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.ExportFormat;
import t3.utils.format.DocumentFormatter;
import t3.utils.query.FindQuery;
import t3.utils.state.TabContext;
import t3.utils.w.JsonEditorPanel;
import t3.utils.views.ViewLayout;

/**
 * A page read in the background reaches its view through the refresh listener, from its skip; in
 * the free edition the values it shows can't be edited in place, while a whole document is edited
 * as JSON, written and read back in its place. A value write that the server refuses puts the old
 * value back and tells why, and so does a document to insert that does not parse. A connection
 * locked read-only gives a view that takes no edits.
 */
class ReadAndEditInPlaceTest {

    private MongoServer server;
    private OpenConnection connection;
    private final Display display = Display.getDefault();

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // qty is _id times 10, so _id 4 holds 40.
        for (int i = 1; i <= 5; i++) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i).append("qty", i * 10));
        }
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Builds a view on the test connection in tree layout and asks its session for limit documents
     * after skip. It then dispatches events until the result set arrives, giving up after 60
     * seconds and returning the view with no result set if none came.
     */
    private DocsView readPage(Shell shell, int limit, int skip) {
        shell.setLayout(new FillLayout());
        DocsView view = new DocsView(shell, SWT.NONE, null, connection, null);
        view.databaseName = "shop";
        view.collectionName = "orders";
        view.results = new ResultsView(view, DocsViewType.DEFAULT, view, new DocumentFormatter());
        view.results.initWithFormat(true, false, false, ViewLayout.TREE_VIEW, ExportFormat.JSON_MONGO_SHELL);
        view.getSession().loadPage(connection, FindQuery.forConnection(connection, "shop", "orders"), limit, skip, view);
        long end = System.currentTimeMillis() + 60000;
        // For example, limit 2 and skip 3 give the documents with _id 4 and 5.
        while (view.getResultSet() == null && System.currentTimeMillis() < end) {
            display.readAndDispatch();
        }
        return view;
    }

    @Test
    void aPageIsShownFromItsSkipAndItsValuesAreLockedInTheFreeEdition() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            DocsView view = readPage(shell, 2, 3);

            // The result set's cache offset equals the skip of 3.
            assertEquals(3, view.getResultSet().getCacheOffset());
            assertEquals(2, view.getResultSet().getDocuments().size());
            DocNode qty = view.getResultSet().getDocuments().get(0).findChild("qty");
            // The first document of the page is _id 4, so its qty is 4 × 10 = 40.
            assertEquals(40, qty.getValue());

            TreeViewer tree = view.getViewer();
            tree.expandAll();
            // Asks for an editor on the qty cell in column 1; with the paid edition off, none
            // becomes active.
            tree.editElement(qty, 1);
            assertFalse(tree.isCellEditorActive());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void anEditedDocumentIsWrittenAndReadBackInItsPlace() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            DocsView view = readPage(shell, 2, 0);
            RootNode first = view.getResultSet().getDocuments().get(0);
            // The first document is selected so that editDocument opens it in the editor shell;
            // that shell is found as the new one.
            view.results.selectSection(first);
            List<Shell> before = List.of(display.getShells());

            view.editDocument();
            Shell editor = null;
            for (Shell candidate : display.getShells()) {
                if (!before.contains(candidate)) {
                    editor = candidate;
                }
            }
            assertEquals("Edit document", editor.getText());
            // The whole document is replaced: qty goes from 10 to 99 and a note field is added.
            find(editor, CodeEditor.class).get(0).setText("{\"_id\": 1, \"qty\": 99, \"note\": \"rush\"}");
            Button save = find(editor, Button.class).stream().filter(b -> "Save".equals(b.getText())).findFirst().get();
            save.notifyListeners(SWT.Selection, null);
            save.setFocus();
            editor.close();

            Document stored = connection.getDatabase("shop").getCollection("orders").find(new Document("_id", 1)).first();
            // The stored document equals the edited one exactly, and entry 0 of the view shows the
            // new values.
            assertEquals(new Document("_id", 1).append("qty", 99).append("note", "rush"), stored);
            DocNode shown = view.results.getDocument().getEntry(0);
            assertEquals(99, shown.findChild("qty").getValue());
            assertEquals("rush", shown.findChild("note").getValue());
        } finally {
            shell.dispose();
        }
    }

    /** In a paid edition a null value that no document holds another value for is edited in place as a string (no editor opened). */
    @Test
    void aNullValueIsEditedInPlaceAsAString() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        PaidEditions.set(true);
        // Only _id 1 gets a null note; the other orders have no note at all, so no other value
        // exists for that field.
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document("_id", 1), new Document("$set", new Document("note", null)));
        Shell shell = new Shell(display);
        try {
            DocsView view = readPage(shell, 2, 0);
            // The shell is opened so the cell editor can take focus, which is how the test reaches
            // that editor below.
            shell.open();
            TreeViewer tree = view.getViewer();
            tree.expandAll();
            tree.editElement(view.getResultSet().getDocuments().get(0).findChild("note"), 1);
            assertTrue(tree.isCellEditorActive());
            org.eclipse.swt.widgets.Text editor = (org.eclipse.swt.widgets.Text) display.getFocusControl();
            editor.setText("rush");
            // DefaultSelection commits the edit, and the server then holds the string "rush".
            editor.notifyListeners(SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());

            assertEquals("rush", connection.getDatabase("shop").getCollection("orders").find(new Document("_id", 1)).first().get("note"));
        } finally {
            PaidEditions.set(false);
            shell.dispose();
        }
    }

    @Test
    void aRefusedValueWriteKeepsTheOldValueAndTellsWhy() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            DocsView view = readPage(shell, 2, 0);
            RootNode first = view.getResultSet().getDocuments().get(0);
            DocNode id = first.findChild("_id");
            DocNode qty = first.findChild("qty");
            List<Shell> before = List.of(display.getShells());
            List<String> prompts = new ArrayList<>();
            // Reschedules itself every 200 ms, recording the title of each new shell and closing
            // it, so a prompt shown while a write runs does not hold the test up.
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

            view.setFieldValue(qty, FieldType.NUMBER_INT, 55, null);
            display.timerExec(200, closePrompts);
            // The server refuses a change of _id, so the view keeps 1 and a single prompt is
            // recorded.
            view.setFieldValue(id, FieldType.NUMBER_INT, 7, null);
            // A negative delay cancels the timer, so it no longer reschedules itself.
            display.timerExec(-1, closePrompts);

            // Only the qty write took effect: the stored document has qty 55 and still has _id 1.
            assertEquals(new Document("_id", 1).append("qty", 55),
                    connection.getDatabase("shop").getCollection("orders").find(new Document("_id", 1)).first());
            assertEquals(55, qty.getValue());
            assertEquals(1, id.getValue());
            assertEquals(1, prompts.size());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void aDocumentToInsertThatDoesNotParseIsRefusedWithItsError() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        List<Shell> before = List.of(display.getShells());
        List<String> prompts = new ArrayList<>();
        // Runs every 200 ms and handles each new prompt once, keyed by its title plus hash code.
        // The first prompt is the insert input: it gets JSON that does not parse, and its OK
        // button is pressed. Any later prompt, which is the error, is closed asynchronously.
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed() && !prompts.contains(prompt.getText() + prompt.hashCode())) {
                        prompts.add(prompt.getText() + prompt.hashCode());
                        if (prompts.size() == 1) {
                            find(prompt, org.eclipse.swt.widgets.Text.class).get(0).setText("{\"_id\": 101, bad");
                            find(prompt, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get()
                                    .notifyListeners(SWT.Selection, null);
                        } else {
                            display.asyncExec(prompt::close);
                        }
                    }
                }
            }
        };
        try {
            DocsView view = readPage(shell, 2, 0);
            display.timerExec(200, answer);
            view.insertDocument();

            // Two prompts appeared, the input and its error, and the collection still holds 5
            // documents.
            assertEquals(2, prompts.size());
            assertEquals(5, connection.getDatabase("shop").getCollection("orders").countDocuments());
        } finally {
            // Stops the self-rescheduling timer even when an assertion has failed.
            display.timerExec(-1, answer);
            shell.dispose();
        }
    }

    @Test
    void aViewOfAConnectionLockedReadOnlyTakesNoEdits() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        PaidEditions.set(true);
        // With the lock on, the cell editor stays closed even in the paid edition.
        connection.getSettings().setReadOnlyLock(true);
        Shell shell = new Shell(display);
        try {
            DocsView view = readPage(shell, 2, 0);
            DocNode qty = view.getResultSet().getDocuments().get(0).findChild("qty");

            TreeViewer tree = view.getViewer();
            tree.expandAll();
            tree.editElement(qty, 1);
            assertFalse(tree.isCellEditorActive());
            assertTrue(view.isReadOnly());
        } finally {
            PaidEditions.set(false);
            shell.dispose();
        }
    }

    /** On a connection locked read-only, removing or inserting documents and removing a field say so and change nothing. */
    @Test
    void aViewLockedReadOnlyRemovesAndInsertsNothing() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        PaidEditions.set(true);
        connection.getSettings().setReadOnlyLock(true);
        Shell shell = new Shell(display);
        try {
            DocsView view = readPage(shell, 2, 0);
            // The qty field is selected so that removeField has a target.
            view.results.selectSection(view.getResultSet().getDocuments().get(0).findChild("qty"));

            // PromptCloser returns the title of each prompt it closed while the five actions ran,
            // one "Read-only" prompt per action.
            List<String> prompts = PromptCloser.closeWhile(display, () -> {
                view.removeField();
                view.removeDocument();
                view.removeDocuments();
                view.insertDocument();
                view.pasteDocuments();
            });
            assertEquals(java.util.Collections.nCopies(5, "Read-only"), prompts);
            // All five orders still have qty, so no document or field was removed.
            assertEquals(5, connection.getDatabase("shop").getCollection("orders").countDocuments(new Document("qty", new Document("$exists", true))));
        } finally {
            PaidEditions.set(false);
            shell.dispose();
        }
    }

    @Test
    void cancellingTheCloseKeepsTheUnsavedTextOfAJsonEditor() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            LiveCollectionView view = new LiveCollectionView(shell, DocsViewType.DEFAULT, window.getWindowContext(), connection,
                    ViewLayout.TREE_VIEW, Feature.SQL_QUERY);
            // The editor is added to the view's jsonEditors, and its text is then changed so it
            // holds unsaved text when the close is checked.
            JsonEditorPanel editor = new JsonEditorPanel(shell, "Edit document", "{\"_id\": 1}", json -> { });
            view.jsonEditors.add(editor);
            editor.open();
            CodeEditor text = find(editor.getShell(), CodeEditor.class).get(0);
            text.setText("{\"_id\": 1, \"qty\": 99}");
            // confirmClose shows its prompt while it runs, so the "Cancel Closing" button is
            // pressed from a timer 500 ms later.
            display.timerExec(500, () -> {
                for (Shell prompt : display.getShells()) {
                    find(prompt, Button.class).stream().filter(b -> "Cancel Closing".equals(b.getText()))
                            .forEach(b -> b.notifyListeners(SWT.Selection, new Event()));
                }
            });
            CloseEvent event = new CloseEvent();
            view.confirmClose(event);

            // Cancelling marks the close event cancelled and leaves the unsaved text in the
            // editor.
            assertTrue(event.cancelled);
            assertEquals("{\"_id\": 1, \"qty\": 99}", text.getText());
        } finally {
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /**
     * Returns a new list of every control of the given type under parent, in depth-first
     * pre-order, recursing into each Composite.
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
