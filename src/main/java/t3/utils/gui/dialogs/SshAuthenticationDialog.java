package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.connection.profile.ssh.SshProfile;
import t3.utils.ssh.SshAuthenticationEditor;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Modal, fixed-size dialog for editing an SshTunnelConfig. The constructor only stores its inputs;
 * createDialogArea builds an SshAuthenticationPanel and loads the settings into it. okPressed
 * commits and saves the panel before closing, and getSettings reads the result back from the
 * panel, so it only works after the dialog area exists.
 */
public class SshAuthenticationDialog extends BaseDialog
{

	/**
	 * Passed to the panel as its profile context string.
	 */
	private final String registeredFrom = "sshAuthenticationDetailsInputDialog";
	
	SshAuthenticationEditor authPanel;
	SshProfile sshProfile;
	SshTunnelConfig sshSettings;
	SshCredential settingsContext;


	public SshAuthenticationDialog(Shell parentShell, SshProfile sshProfile, SshTunnelConfig settings, SshCredential settingsContext)
	{
		super(parentShell);
		this.sshSettings = settings;
		this.settingsContext = settingsContext;
		// Blocking, so open returns only after OK or Cancel closes the dialog.
		setBlockOnOpen(true);
		this.sshProfile = sshProfile;
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
	}


	@Override
	protected boolean isResizable()
	{
		return false;
	}


	@Override
    protected Control createDialogArea(Composite parent)
	{

		Composite panel = (Composite) super.createDialogArea(parent);
		panel.setLayoutData(GridDataBuilder.defaults().grab(true, true).build());
		
		((GridData) panel.getLayoutData()).widthHint = 700;
		panel.setLayout(GridLayoutBuilder.defaults().margins(10, 10).spacing(5, 10).equalWidth(false).build());

		getShell().setText("Authentication: SSH Tunnel");
		
		authPanel = new SshAuthenticationPanel(this, panel, sshProfile, settingsContext, registeredFrom);
		// Settings are loaded before updateControls, so the controls reflect the given config.
		authPanel.setSettings(sshSettings);
		authPanel.updateControls();
		
		return panel;
	}
	
	
	public SshTunnelConfig getSettings()
	{
		// authPanel is created in createDialogArea; before that, this call has no panel to read.
		return authPanel.getSettings();
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		// OK starts enabled; the panel's updateOkButton also sets its state later.
		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}
	
	
	@Override
	protected void okPressed()
	{
		// Commit comes first so that save works with the edited values; super.okPressed then
		// closes the dialog with OK.
		authPanel.commit();
		authPanel.save();
		super.okPressed();
	}
}
