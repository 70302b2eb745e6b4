/*
 * An enum selector that keeps its owning SshTunnelPanel in a field, passing parent, binding and
 * supplier unchanged to EnumSelectorComposite's constructor.
 */
package t3.utils.ssh;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldBinding;
import app.utils.gui.EnumSelectorComposite;

/**
 * The SSH authentication mode selector of an SshTunnelPanel.
 */
class SshAuthModeSelector extends EnumSelectorComposite
{
	final SshTunnelPanel panel;

	SshAuthModeSelector(SshTunnelPanel panel, Composite parent, FieldBinding binding, Supplier supplier)
	{
		super(parent, binding, supplier);
		this.panel = panel;
	}
}
