package t3.utils.gui.dialogs;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.connection.profile.ssh.SshProfile;
import t3.utils.ssh.SshAuthMethod;
import t3.utils.ssh.SshAuthenticationEditor;
import t3.utils.widgets.SwtUtils;

/**
 * SSH-tunnel variant of SshAuthenticationEditor used by SshAuthenticationDialog. It builds
 * profile, host, user and auth-method controls plus both password and private-key credential
 * controls, tells the dialog to relayout when the auth method changes, and treats the profile as
 * optional, so the dialog's OK button is left enabled.
 */
class SshAuthenticationPanel extends SshAuthenticationEditor
{
	final SshAuthenticationDialog dialog;
	
	SshAuthenticationPanel(SshAuthenticationDialog dialog, Composite panel, SshProfile profile, SshCredential settingsContext, String profileContext)
	{
		super(panel, profile, settingsContext, profileContext);
		this.dialog = dialog;
	}
	
	@Override
	protected void onAuthMethodChanged(SshAuthMethod authMethod)
	{
		super.onAuthMethodChanged(authMethod);
		// After the base handling, the dialog relays out its contents.
		dialog.updateLayout();
	}

	
	@Override
	protected Stream getControls() {
		// Lists seven controls; the profile controls are not among them.
		return Stream.of(hostControl, portControl, userControl, authMethodControl, privateKeyControl, passwordControl, passphraseControl);
	}
	
	@Override
	protected boolean isProfileMandatory()
	{
		return false;
	}
	
	@Override
	protected void updateOkButton()
	{
		// Choosing the profile option clears whatever the profile selector held.
		if (isSelected(profileOption)) {
			clear(profileSelector);
		}

		// The OK button may not exist yet or may already be disposed when this runs, so it is
		// checked first; since isProfileMandatory returns false, OK ends up enabled.
		if (!SwtUtils.isNullOrDisposed(dialog.getButton(IDialogConstants.OK_ID))) {
			dialog.getButton(IDialogConstants.OK_ID).setEnabled(!isProfileMandatory());
		}
	}
	
	@Override
	protected void createControls(Composite panel)
	{
		createProfileControls(panel);
		createHostControls(panel);
		createUserControls(panel, false);
		createAuthMethodControls(panel);
		createCredentialControls(panel, SshAuthMethod.PASSWORD);
		createCredentialControls(panel, SshAuthMethod.PRIVATE_KEY);
	}
	
	
	@Override
	public boolean isSshTunnel()
	{
		return true;
	}

	
	@Override
	protected String getNoProfileText()
	{
		return "No Profile";
	}

	
	@Override
	protected boolean isProfileNameEditable()
	{
		return false;
	}
}
