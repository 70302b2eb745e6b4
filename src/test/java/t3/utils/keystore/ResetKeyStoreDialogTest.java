package t3.utils.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.gui.dialogs.CutControls;

/**
 * The reset of the key store (after a forgotten master password) opens with its text and both
 * password fields whole.
 */
class ResetKeyStoreDialogTest {

    @Test
    void showsItsTextAndPasswordFieldsWhole() {
        Shell parent = new Shell(Display.getDefault());
        try {
            ResetKeyStoreDialog dialog = new ResetKeyStoreDialog(parent);
            dialog.setBlockOnOpen(false);
            dialog.open();
            assertEquals(List.of(), CutControls.under(dialog.getShell()));
            dialog.close();
        } finally {
            parent.dispose();
        }
    }
}
