/*
 * Handles the refresh tool item. It logs an analytics event and re-checks email verification. For
 * an unverified user who has not been warned yet, it shows a warning dialog whose link leads to
 * verification. The pane is refreshed in every case.
 */
package eldanex.gui.sharing;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.common.license.dialogs.EmailVerificationDialog;
import t3.common.license2.UsageTokenStore;
import t3.utils.analytics.Analytics;
import t3.utils.gui.dialogs.MessageDialogWithContent;
import t3.utils.preferences.AppPreferences;

class RefreshResourcesListener extends SelectionAdapter {

    final ResourcesPane pane;

    RefreshResourcesListener(final ResourcesPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        Analytics.INSTANCE.logRefreshServerResourcesClicked();

        EmailVerificationDialog.checkVerificationStatus();
        // User not verified
        if (!UsageTokenStore.isVerified()
                && AppPreferences.getInstance().getSettings().getInt("refreshEmailNotVerified") != 1) {
            // The AtomicReference lets the link listener, built inside the content lambda, reach
            // the dialog being constructed; it is set before open(), so it is filled by the time
            // the link can be clicked.
            final AtomicReference<Dialog> dialog = new AtomicReference<>();
            dialog.set(new MessageDialogWithContent(pane.getShell(), "Email not verified",
                    null, null, MessageDialog.WARNING, new String[]{IDialogConstants.OK_LABEL}, 0,
                    (Function<Composite, Link>) c -> {
                        final Link messageLabel = new Link(c, SWT.WRAP);
                        messageLabel.setText("You can currently only see your local resources. To "
                                + "create and receive shared folders, please <a>verify your email "
                                + "here</a>, or through the Preferences.");
                        messageLabel.addSelectionListener(new VerifyEmailLinkListener(this, dialog));
                        return messageLabel;
                    }));
            dialog.get().open();

            // Setting the value to 1 after the first warning makes the condition above false on
            // later refreshes, so the dialog appears at most once.
            AppPreferences.getInstance().getSettings().putInt("refreshEmailNotVerified", 1);
        }
        // Reached for verified and unverified users alike, after any warning dialog has been
        // opened.
        pane.refreshPane();
    }

}
