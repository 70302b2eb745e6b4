/*
 * Ends the prompt with return code 17 when the forgot-password link is chosen, so the caller can
 * tell it apart from OK and Cancel.
 */
package t3.utils.keystore.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForgotPasswordListener extends SelectionAdapter {
    final PasswordPromptDialog dialog;

    ForgotPasswordListener(PasswordPromptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // custom return code signalling a forgotten password
        dialog.setReturnCode(17);
        dialog.close();
    }

}
