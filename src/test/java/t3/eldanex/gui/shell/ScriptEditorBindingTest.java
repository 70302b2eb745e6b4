package t3.eldanex.gui.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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
