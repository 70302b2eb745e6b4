package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.auth.LoginSession;
import t3.common.licensing.dialogs.LoginCodeDialog;

/**
 * Lets the user paste the login code that the browser shows, for the sign-in already started on
 * the same session.
 */
class ManualLoginCodeListener extends SelectionAdapter {
    final AccountLicensePanel owner;
    final LoginSession loginSession;

    ManualLoginCodeListener(AccountLicensePanel owner, LoginSession loginSession) {
        this.owner = owner;
        this.loginSession = loginSession;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new LoginCodeDialog(owner.composite.getShell(), loginSession).open();
    }
}
