/*
 * Message dialog that writes the pressed button back into a JAAS ConfirmationCallback, so
 * KerberosCallbackHandler can put a confirmation request to the user and hand the choice to the
 * login module.
 */
package t3.utils.connman.prompt;

import javax.security.auth.callback.ConfirmationCallback;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class ConfirmationDialog extends MessageDialog {
    final KerberosCallbackHandler handler;
    final ConfirmationCallback callback;

    ConfirmationDialog(KerberosCallbackHandler handler, Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, ConfirmationCallback callback) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // MessageDialog numbers its buttons by the position of their labels, so the id is the
        // chosen option's index; this override records it on the callback and closes without
        // setting the dialog's return code.
        this.callback.setSelectedIndex(buttonId);
        this.close();
    }
}
