/*
 * Hosts the shared-folder wizard. createFolder refuses to open unless Team Sharing is available
 * and email verification passes. open shows a success notification naming the folder when the
 * wizard finishes with OK.
 */
package app.sharing.folder;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.sharing.service.InvitationService;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.common.license.dialogs.EmailVerificationDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs2.Direction;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;

/**
 * Dialog representing the "Create Shared Folder" dialog.
 * 
 */
public class ShareFolderDialog extends ShareWizardDialog {
	public ShareFolderDialog() {
		super(AppWindow.getInstance().getShell(), new SharedFolderWizard(), 
				Direction.LEFT, true, false, false);
		// The dialog is opened centered at 580 by 476.
		setCenteredSize(580, 476);
	}
	
	/**
	 * The cast holds because the constructor always installs a SharedFolderWizard.
	 */
	private String getFolderName() {
		return ((SharedFolderWizard) getWizard())
				.getFolderPage().getFolderName();
	}

	/**
	 * The dialog is never opened when the feature check or verification fails; both cases return
	 * Window.CANCEL. Otherwise the result of open is returned.
	 */
	public int createFolder(String folder) {
		Shell activeShell = AppWindow.getInstance().getShell();
		
		if (!AppInfo.checkFeature(activeShell, Feature.TEAM_SHARING)) {
			// Don't proceed any further if the Team Sharing feature is not available
			return Window.CANCEL;
		}
		
		if (!EmailVerificationDialog.requireVerification(activeShell, 
				"Create shared folder", "create a shared folder", folder)) {
			// The account-license warning appears only when verification failed and the invitation
			// service is also unauthenticated.
			if (!InvitationService.isAuthenticated()) {
				DialogUtils.showWarning(activeShell, "Team Sharing not available",
						"Team Sharing is currently only available to users of account-based licenses. " +
						"Please sign in to a Brightline Account which has a license associated with it.", false);
			}
			return Window.CANCEL;
		}

		return open();
	}
	
	@Override
	public int open() {
		// The folder name is read from the folder page after the wizard closes, and only for an OK
		// result.
		int result = super.open();
		if (result == Window.OK) {
			NotificationManager.INSTANCE.showDismissible(AppWindow.getInstance().getShell(), NotificationType.SUCCESS,
					"You have successfully created the shared folder " + getFolderName() + ".");
		}
		return result;
	}
}
