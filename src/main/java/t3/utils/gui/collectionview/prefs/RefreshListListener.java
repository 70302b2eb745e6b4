package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Asks the license service for the current status, then rebuilds the license list.
 */
class RefreshListListener extends SelectionAdapter {
    final AccountLicensePanel owner;

    RefreshListListener(AccountLicensePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.checkLicenseStatusAsync();
    }
}
