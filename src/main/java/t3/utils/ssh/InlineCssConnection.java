package t3.utils.ssh;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldBinding;
import app.utils.gui.EnumSelectorComposite;

/**
 * The SSH authentication mode selector of an SshTunnelPanel.
 */
class InlineCssConnection extends EnumSelectorComposite
{
	final SshTunnelPanel panel;

	InlineCssConnection(SshTunnelPanel panel, Composite parent, FieldBinding binding, Supplier supplier)
	{
		super(parent, binding, supplier);
		this.panel = panel;
	}
}
