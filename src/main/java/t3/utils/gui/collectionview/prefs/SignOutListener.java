package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Signs out of the account after the user confirms.
 */
class SignOutListener extends SelectionAdapter {
    final AccountLicensePanel owner;

    SignOutListener(AccountLicensePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.confirmSignOut();
    }
}
