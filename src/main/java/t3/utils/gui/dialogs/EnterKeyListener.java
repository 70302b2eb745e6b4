package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * The listener which triggers okPressed action on enter key action
 */
class EnterKeyListener extends KeyAdapter {

    final MessageBoxDialog dialog;

    EnterKeyListener(MessageBoxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Both the main Return key and the keypad Enter key confirm the dialog.
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            dialog.okPressed();
        }
    }
}
