package t3.utils.ssh;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The SSH tab of the connection dialog: it shows the tunnel settings of a connection and writes
 * the edits back into them.
 */
public abstract class SshPanel extends Composite
{
	protected SshPanel(Composite parent)
	{
		super(parent, SWT.NONE);
	}

	/**
	 * Whether the connection goes through an SSH tunnel, as the panel shows it now.
	 */
	public abstract boolean isTunnelEnabled();

	/**
	 * Shows the given settings; commit writes the edits back into the same object.
	 */
	public abstract void load(SshTunnelConfig config);

	/**
	 * Writes the edits into the loaded settings. Throws when a value is invalid, e.g. a bad port.
	 */
	public abstract void commit();
}
