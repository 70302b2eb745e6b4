package t3.utils.ssh;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshCredential;

/**
 * SSH tab that takes the tunnel settings from a saved SSH profile.
 */
public abstract class SshVaultBase extends SshPanel
{
	protected SshVaultBase(Composite parent)
	{
		super(parent);
	}

	/**
	 * The chosen SSH profile, or null.
	 */
	public abstract SshCredential getSelectedCredential();

	/**
	 * Selects the profile that the loaded settings name, after the profiles may have changed.
	 */
	public abstract void refreshSelection();
}
