/*
 * Reacts to the link in the unverified-email warning. It closes the warning dialog held in the
 * shared reference, then asks for email verification over the main application shell, passing
 * labels that name the refresh action and the resource pane.
 */
package eldanex.gui.sharing;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.license.dialogs.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;

class VerifyEmailLinkListener extends SelectionAdapter {

    /**
     * Filled by RefreshResourcesListener before the dialog opens; it is a raw type, so get() needs
     * the Dialog cast.
     */
    final AtomicReference dialogRef;
    final RefreshResourcesListener owner;

    VerifyEmailLinkListener(final RefreshResourcesListener owner, final AtomicReference dialogRef) {
        this.owner = owner;
        this.dialogRef = dialogRef;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ((Dialog) dialogRef.get()).close();
        EmailVerificationDialog.requireVerification(AppWindow.getInstance().getShell(),
                "Refresh My Resources pane", "refresh My Resources pane", "Resource pane");

    }

}
