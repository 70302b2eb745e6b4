/*
 * Calls the e-mail verification gate on a bare shell while a repeating timer records and closes
 * any dialog opened on that shell. The test then checks three things: no usage token is stored,
 * the gate returns false, and no dialog was recorded.
 */
package t3.common.license.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.common.license2.UsageTokenStore;

/**
 * E-mail verification before a sharing action: without a signed-in account there is no usage token,
 * so no verification is asked for and the action does not go ahead.
 */
class EmailVerificationJobTest {

    @Test
    void withoutAnAccountNothingIsAskedAndTheActionIsRefused() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> opened = new ArrayList<>();
        // The runnable reschedules itself every 200 ms, so it still fires while a modal dialog
        // opened inside requireVerification runs its own event loop on this thread. Recording each
        // closed dialog's title lets the last assert prove that none appeared.
        Runnable closeDialogs = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (dialog != shell && dialog.getParent() == shell && !dialog.isDisposed()) {
                        opened.add(dialog.getText());
                        dialog.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closeDialogs);
        boolean verified = EmailVerificationDialog.requireVerification(shell, "Create shared folder",
                "create a shared folder", "test");
        // A delay of -1 cancels the pending timer, so it does not fire later against the disposed
        // shell or in another test.
        display.timerExec(-1, closeDialogs);
        shell.dispose();

        // The null token confirms the call ran under the no-account condition that the refusal and
        // the empty dialog list depend on.
        assertNull(UsageTokenStore.getInstance().loadToken());
        assertFalse(verified);
        assertEquals(List.of(), opened);
    }
}
