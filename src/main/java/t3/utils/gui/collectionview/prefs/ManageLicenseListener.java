package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the license import, unless an administrator manages the license.
 */
class ManageLicenseListener extends SelectionAdapter {
    final AccountLicensePanel owner;

    ManageLicenseListener(AccountLicensePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.importLicense();
    }
}
