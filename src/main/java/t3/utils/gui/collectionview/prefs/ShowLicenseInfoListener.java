/*
 * Copies the display text of the collected licenses to the clipboard when selected.
 */
package t3.utils.gui.collectionview.prefs;

import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.license.License;
import app.utils.ClipboardUtil;
import t3.utils.gui.license.LicenseHelper;

class ShowLicenseInfoListener extends SelectionAdapter {
    final AccountLicensePanel owner;

    ShowLicenseInfoListener(AccountLicensePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // Licenses are separated by a blank line. For example, two licenses with texts A and B
        // give "A\n\nB", one gives its text alone, and none gives an empty string.
        String licenseInfo = LicenseHelper.collectLicenses(false).stream()
            .map(License::getDisplayInfoString)
            .collect(Collectors.joining("\n\n"));

        ClipboardUtil.copyText(licenseInfo);
    }
}
