/*
 * Opens the folder-sharing wizard for one share target. The title reads "Manage access" for an
 * ADMIN permission and "View access" for any other permission, and the Next button is enabled only
 * for ADMIN.
 */
package app.sharing.folder;

import org.eclipse.jface.dialogs.IDialogConstants;

import app.eldanex.gui.AppWindow;
import app.sharing.SharePermission;
import app.sharing.ShareTarget;
import t3.utils.gui.dialogs2.Direction;

public class ManageAccessDialog extends ShareWizardDialog {
    public ManageAccessDialog(ShareTarget shareTarget) {
        super(AppWindow.getInstance().getShell(), new ShareFolderWizard(shareTarget), Direction.RIGHT, true, false, false);
        target = shareTarget;
        ((ShareFolderWizard) getWizard()).setWindowTitle(((isAdmin()) ? "Manage access for " : "View access for ") + shareTarget.getName());
        setCenteredSize(580, 476);
    }

    private boolean isAdmin() {
        return target.getPermission() == SharePermission.ADMIN;
    }

    @Override
    public void create() {
        super.create();
        // The button exists only after super.create() has built the button bar, so this call must
        // come after it.
        getButton(IDialogConstants.NEXT_ID).setEnabled(isAdmin());
    }

    private final ShareTarget target;
}
