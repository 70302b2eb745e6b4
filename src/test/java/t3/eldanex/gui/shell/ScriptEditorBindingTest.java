package t3.eldanex.gui.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.eldanex.gui.scripts.ScriptJobUnit;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.items.DatabaseItem;

/**
 * The IntelliShell of a script task's unit: the editor shows the unit's script and each edit is
 * stored as the unit's script, as the unit's tab binds it.
 */
class ScriptEditorBindingTest {

    private Shell shell;
    private ScriptEditor editor;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        // A tab saves its state on dispose through the main window, which this test has none of.
        for (Listener listener : editor.getListeners(SWT.Dispose)) {
            editor.removeListener(SWT.Dispose, listener);
        }
        shell.dispose();
    }

    @Test
    void theUnitsScriptIsShownAndEditsAreStoredInTheUnit() {
        ScriptJobUnit unit = ScriptJobUnit.create(UUID.randomUUID(), new DatabaseItem(UUID.randomUUID(), "shop"));
        unit.setScript("db.customers.find()");
        editor = new ScriptEditor(shell, null, "shop", "");
        AtomicInteger changes = new AtomicInteger();

        editor.bind(unit, changes::incrementAndGet);
        editor.load();
        CodeEditor code = findCodeEditor(editor);
        assertEquals("db.customers.find()", code.getText());

        code.setText("db.customers.countDocuments()");
        assertEquals("db.customers.countDocuments()", unit.getScript());
        assertTrue(changes.get() > 0);
    }

    /** After "db.<collection>." the collection's methods are proposed after the dot; after a call's dot no names. */
    @Test
    void theMethodsAreProposedAfterACollectionsDot() {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        OpenConnection connection = new OpenConnection(config);
        try {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 1));
            editor = new ScriptEditor(shell, connection, "shop", "db.orders.find().");
            CodeEditor code = findCodeEditor(editor);
            assertEquals(0, code.getContentAssistProcessor().computeCompletionProposals(code.getViewer(), 17).length);

            code.setText("db.orders.");
            ICompletionProposal[] proposals = code.getContentAssistProcessor().computeCompletionProposals(code.getViewer(), 10);
            assertEquals(ShellCompletionProcessor.COLLECTION_METHODS.size(), proposals.length);
            proposals[0].apply(code.getDocument());
            assertEquals("db.orders.aggregate", code.getText());
        } finally {
            connection.close();
            server.shutdown();
        }
    }

    /** The script editor: the first code editor of the tab (the second one shows the output). */
    private static CodeEditor findCodeEditor(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof CodeEditor) {
                return (CodeEditor) child;
            }
            if (child instanceof Composite) {
                CodeEditor found = findCodeEditor((Composite) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
