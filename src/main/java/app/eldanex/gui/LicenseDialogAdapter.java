/*
 * Selection listener that opens the dialog for the profile-and-license preference category through
 * DialogLauncher. The shell of the controller's view serves as the dialog's parent.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.diagnostics.DialogLauncher;
import t3.utils.gui.license.profile.PreferenceCategory;

class LicenseDialogAdapter extends SelectionAdapter {
    final MainController owner;

    LicenseDialogAdapter(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // open 'profile and license' dialog
        DialogLauncher.showDialogFor(owner.view.getShell(), PreferenceCategory.PROFILE_AND_LICENSE);
    }
}
