package t3.common.licensing.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.mongodb.app.AppActions;
import app.utils.AppInfo;
import app.utils.Edition;
import t3.utils.analytics.Analytics;
import t3.utils.preferences.AppPreferences;

public class DisableTrialDialog extends EditionDialogBase {
	
	/**
	 * Displays the dialog and return a boolean indicating whether the 
	 * user has confirmed switching to Free
	 * @param shell The parent shell
	 * @return true if the user has chosen to switch to Free or no confirmation is needed, false otherwise
	 */
	public static boolean confirm(Shell shell) {
	 
		// No confirmation needed when this check is not enabled
		if (!AppInfo.getInstance().isEnabled()) return true;

		DisableTrialDialog confirmDialog = new DisableTrialDialog(shell);
		
		// Comparing the return code with OK relies on open() blocking until the dialog is closed.
		boolean confirmed = (confirmDialog.open() == Window.OK);
		// Logged whether or not the user confirmed, so the event records that the dialog was shown
		// as well as its outcome.
		Analytics.INSTANCE.logDisableTrialConfirmationDialogShown(confirmed);

		// The post-disable action runs only when no license key is stored. A user who holds a key
		// just gets the return value.
		if (confirmed && Strings.isNullOrEmpty(AppPreferences.getInstance().getLicenseKey())) {
			AppActions.afterTrialDisabled();
		}		
		return confirmed;
	}

	/**
	 * Protected so that callers go through confirm(), which handles the analytics and the
	 * follow-up action.
	 */
	protected DisableTrialDialog(Shell parentShell) {
		super(parentShell);
		setDialogTitle("Switch to Nimbus Query Free");
	}
	
	@Override
	protected String getTitle() {
		return "Before you switch over to Free...";
	}

	@Override
	protected String getIntroText() {
		return "We just want to make sure you know what you'll be missing.";
	}

	@Override
	protected String getDetailText() {
		return "And feel free to reactivate your remaining trial days at any time.";
	}

	@Override
	protected String getEditionName(Edition edition) {
		switch (edition) {
			case CORE: 		return "Nimbus Query Basic"; 
			case PRO: 		return "Nimbus Query Pro (includes all of Basic)";
			case ENTERPRISE:return "Nimbus Query Ultimate (includes all of Basic and Pro)"; 
			default: return null;
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.DETAILS_ID, "Buy a license", false).addSelectionListener(new DisableTrialBuyListener(this));
		createSpacer(parent);
		createButton(parent, IDialogConstants.CANCEL_ID, "Continue my trial", false);
		// OK is the default button, so pressing Enter disables the trial.
		createButton(parent, IDialogConstants.OK_ID, "Disable my trial", true);
	}
}
