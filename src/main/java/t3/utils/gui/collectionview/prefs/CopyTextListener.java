package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

/**
 * Copies the account e-mail shown on the profile page to the clipboard.
 */
class CopyTextListener extends SelectionAdapter {
    final AccountLicensePanel owner;

    CopyTextListener(AccountLicensePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ClipboardUtil.copyText(owner.emailLabel.getText());
    }
}
