package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;

/**
 * Event listener for when a user tries to open the license link
 *
 * @see LicenseRenewalDialog
 */

class OpenLicenseLinkListener extends SelectionAdapter {
    /**
     * Kept for the link's owning dialog; opening the link does not use it.
     */
    final LicenseRenewalDialog dialog;

    OpenLicenseLinkListener(LicenseRenewalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's href is ignored; the URL always comes from LICENSE_RENEWAL_LINK.
        Program.launch(ApplicationLinks.LICENSE_RENEWAL_LINK.getUrl());
    }
}
