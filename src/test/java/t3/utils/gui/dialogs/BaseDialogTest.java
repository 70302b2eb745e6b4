/*
 * Tests BaseDialog through NameDialog, a subclass whose readiness depends only on the initial
 * string passed to its constructor. Each test runs against a fresh parent shell that is disposed
 * afterwards. The first test checks that the title reaches the shell both before and after create,
 * that the OK button's enabled state follows isReady, and that the return code round-trips. The
 * second test checks that setAreaEnabled reaches every control under the area, including a control
 * added after create.
 */
package t3.utils.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BaseDialogTest {

    private Shell parent;

    @BeforeEach
    void openParent() {
        parent = new Shell(Display.getDefault());
    }

    @AfterEach
    void closeParent() {
        parent.dispose();
    }

    /** A dialog with one text, ready once the text holds something. */
    static class NameDialog extends BaseDialog {
        Text name;
        String initial;

        NameDialog(Shell shell, String initial) {
            super(shell);
            this.initial = initial;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            // The composite from the superclass holds the text field. The second test reaches it
            // again through name.getParent().
            Composite area = (Composite) super.createDialogArea(parent);
            name = new Text(area, SWT.BORDER);
            return area;
        }

        @Override
        public boolean isReady() {
            // Readiness comes from the constructor's string, not from the text field. So "" gives
            // a disabled OK and "orders" an enabled one.
            return !initial.isEmpty();
        }
    }

    @Test
    void createFillsTitleAndEnablesOkOnlyWhenReady() {
        NameDialog empty = new NameDialog(parent, "");
        empty.setDialogTitle("Rename");
        empty.create();
        assertEquals("Rename", empty.getShell().getText());
        assertFalse(empty.getButton(IDialogConstants.OK_ID).isEnabled());
        // A title set after create still updates the shell's text.
        empty.setDialogTitle("Rename again");
        assertEquals("Rename again", empty.getShell().getText());
        empty.close();

        NameDialog filled = new NameDialog(parent, "orders");
        filled.create();
        assertTrue(filled.getButton(IDialogConstants.OK_ID).isEnabled());
        // The value 17 is arbitrary and only checks that setReturnCode and getReturnCode
        // round-trip.
        filled.setReturnCode(17);
        assertEquals(17, filled.getReturnCode());
        filled.close();
    }

    @Test
    void areaIsEnabledAndDisabledWithEverythingUnderIt() {
        NameDialog dialog = new NameDialog(parent, "x");
        dialog.create();
        Composite area = dialog.name.getParent();
        // This checkbox is added after create, yet it is expected to be disabled too.
        Button check = new Button(area, SWT.CHECK);
        dialog.setAreaEnabled(area, false);
        assertFalse(dialog.name.getEnabled());
        assertFalse(check.getEnabled());
        dialog.setAreaEnabled(area, true);
        assertTrue(dialog.name.getEnabled());
        dialog.close();
    }
}
