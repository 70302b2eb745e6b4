package t3.eldanex.gui.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.editor.code.CodeEditor;
import t3.utils.state.TabContext;

/**
 * IntelliShell's result views: the documents the shell printed show in the documents view, an
 * array in the output view, and the panel shows the view of the last result; the output view
 * labels its rows with the fields' names or their values. The editor completes the collections of
 * its database and their methods.
 */
class IntelliShellResultsTest {

    private static <T> T find(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void printedDocumentsAndArraysShowInTheResultViews() {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            ScriptEditor editor = new ScriptEditor(shell, null, "shop", "");

            editor.showResults("db.orders.find()", "{ \"_id\": 1, \"qty\": 10 }\n{ \"_id\": 2, \"qty\": 20 }\n");
            IntelliShellPanel panel = find(editor, IntelliShellPanel.class);
            assertNotNull(panel);
            CollectionResultsModel documents = find(panel, CollectionResultsModel.class);
            assertEquals(2, find(documents, Tree.class).getItemCount());
            assertEquals(documents, ((StackLayout) panel.getLayout()).topControl);
            // the message line counts them (it showed the query object's debug text), with no time:
            // the run measures none (it showed 0 ms whatever the run took)
            assertEquals("IntelliShell Output: 2 documents", find(documents, Label.class).getText());
            // each document row is labelled as in the collection tab (the rows showed no text)
            assertEquals("(2) {_id : 2}", find(documents, Tree.class).getItem(1).getText());

            editor.showResults("[1, 2, 3].map(x => x * 2)", "[ 2, 4, 6 ]\n");
            IntelliShellOutputView array = find(panel, IntelliShellOutputView.class);
            assertEquals(3, find(array, Tree.class).getItemCount());
            assertEquals(array, ((StackLayout) panel.getLayout()).topControl);
            // "Show field paths" names an element by its index (it showed ".1", the unnamed array's step)
            find(array, Tree.class).getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
            assertEquals("1: 4", find(array, Tree.class).getItem(1).getText());

            // the output view's "Values" switch labels the rows with their values alone
            ToolItem values = find(array, ToolBar.class).getItem(2);
            values.setSelection(true);
            values.notifyListeners(SWT.Selection, new Event());
            assertEquals("4", find(array, Tree.class).getItem(1).getText());
        } finally {
            shell.dispose();
        }
    }

    /**
     * mongosh writes a long as Long('5') and a decimal as Decimal128('12.50'): the documents that hold
     * them show with the others (such a document was dropped, so find() showed 1 of 2 documents).
     */
    @Test
    void documentsWithMongoshLongsAndDecimalsShow() {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            ScriptEditor editor = new ScriptEditor(shell, null, "shop", "");

            editor.showResults("db.orders.find()", "[\n  { _id: 1, n: Long('5'), price: Decimal128('12.50') },\n  { _id: 2, qty: 20 }\n]\n");
            IntelliShellPanel panel = find(editor, IntelliShellPanel.class);
            assertEquals(2, find((Composite) ((StackLayout) panel.getLayout()).topControl, Tree.class).getItemCount());
        } finally {
            shell.dispose();
        }
    }

    /**
     * A document printed after a label ends that line's results: the documents printed on the next
     * lines show in the documents view (the labelled line took them in, and none showed).
     */
    @Test
    void documentsPrintedAfterALabelledLineShow() {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            ScriptEditor editor = new ScriptEditor(shell, null, "shop", "");

            editor.showResults("db.orders.find()", "total: { n: 2 }\n{ _id: 1, qty: 10 }\n{ _id: 2, qty: 20 }\n");
            IntelliShellPanel panel = find(editor, IntelliShellPanel.class);
            assertNotNull(panel);
            assertEquals(2, find(find(panel, CollectionResultsModel.class), Tree.class).getItemCount());
        } finally {
            shell.dispose();
        }
    }

    private static List<String> proposals(CodeEditor code, String script) {
        code.setText(script);
        List<String> names = new ArrayList<>();
        for (ICompletionProposal proposal : code.getContentAssistProcessor().computeCompletionProposals(code.getSourceViewer(), script.length())) {
            names.add(proposal.getDisplayString());
        }
        return names;
    }

    @Test
    void theEditorProposesCollectionsAndTheirMethods() {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Shell shell = new Shell(display);
        try {
            Connection2 config = new Connection2();
            config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
            OpenConnection connection = new OpenConnection(config);
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            connection.getDatabase("shop").getCollection("order_items").insertOne(new Document("_id", 1));
            connection.getDatabase("shop").getCollection("users").insertOne(new Document("_id", 1));
            ScriptEditor editor = new ScriptEditor(shell, connection, "shop", "");
            CodeEditor code = find(editor, CodeEditor.class);

            List<String> collections = proposals(code, "db.ord");
            Collections.sort(collections);
            assertEquals(List.of("order_items", "orders"), collections);
            assertEquals(List.of(), proposals(code, "print(x.fi"));
            assertEquals(List.of("find", "findOne", "findOneAndDelete", "findOneAndReplace", "findOneAndUpdate"),
                    proposals(code, "db.orders.fi"));

            ICompletionProposal find = code.getContentAssistProcessor().computeCompletionProposals(code.getSourceViewer(), 12)[0];
            find.apply(code.getSourceViewer().getDocument());
            assertEquals("db.orders.find", code.getText());
        } finally {
            shell.dispose();
            server.shutdown();
        }
    }
}
