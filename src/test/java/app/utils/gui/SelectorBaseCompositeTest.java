/*
 * Checks SelectorBaseComposite over a small enum. It lists the constants in a Combo by the labels
 * the subclass gives, and once activated it selects the constant the bound Settings holds. When
 * the user picks another constant, it passes it to the change callback, and the model holds it
 * after refreshEditor. The model reaches the selector through a supplier, and the FieldBinding
 * gives the setter and getter used on it.
 */
package app.utils.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.FieldBinding;
import t3.utils.widgets.GridLayoutBuilder;

class SelectorBaseCompositeTest {

    enum Mode { PASSWORD, KEY_FILE }

    static class Settings {
        Mode mode = Mode.KEY_FILE;
    }

    static class ModeSelector extends SelectorBaseComposite {
        ModeSelector(Composite parent, FieldBinding binding, Settings settings) {
            // The supplier always returns the same Settings, so the binding reads from and writes
            // to the object the test checks.
            super(parent, binding, () -> settings);
        }

        @Override
        protected String labelFor(Enum value) {
            // Any constant other than PASSWORD gets "Private key".
            return value == Mode.PASSWORD ? "Password" : "Private key";
        }
    }

    private Shell shell;

    @BeforeEach
    void openShell() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(GridLayoutBuilder.create().columns(2).build());
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    /**
     * Depth-first search that returns the first Combo under the control, or null.
     */
    private static Combo findCombo(Control control) {
        if (control instanceof Combo) {
            return (Combo) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Combo combo = findCombo(child);
                if (combo != null) {
                    return combo;
                }
            }
        }
        return null;
    }

    @Test
    void listsTheConstantsByLabelShowsTheModelAndWritesThePickBack() {
        Settings settings = new Settings();
        // Builds the binding from the enum type, a setter and a getter on Settings, and the label
        // text.
        FieldBinding binding = new FieldBinding(Mode.class, (Settings s, Mode m) -> s.mode = m, (Settings s) -> s.mode, "Authentication:");
        ModeSelector selector = new ModeSelector(shell, binding, settings);
        AtomicReference<Mode> picked = new AtomicReference<>();
        selector.setOnChange((Mode m) -> picked.set(m));
        Combo combo = findCombo(shell);
        assertArrayEquals(new String[] {"Password", "Private key"}, combo.getItems());

        selector.activate();
        // Index 1 is KEY_FILE, the default value of Settings.mode.
        assertEquals(1, combo.getSelectionIndex());

        combo.select(0);
        // Combo.select sends no event, so Selection is sent by hand to act as the user's pick.
        combo.notifyListeners(SWT.Selection, null);
        assertEquals(Mode.PASSWORD, picked.get());
        selector.refreshEditor();
        // The model is checked after refreshEditor and holds the picked constant.
        assertEquals(Mode.PASSWORD, settings.mode);
    }
}
