/*
 * A file path editor that keeps the SshTunnelPanel it belongs to in a field, passing parent,
 * binding and supplier unchanged to FilePathEditor.
 */
package t3.utils.ssh;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldBinding;
import app.utils.gui.FilePathEditor;

/**
 * The private key file editor of an SshTunnelPanel.
 */
class PrivateKeyFileEditor extends FilePathEditor
{
	final SshTunnelPanel panel;

	PrivateKeyFileEditor(SshTunnelPanel panel, Composite parent, FieldBinding binding, Supplier supplier)
	{
		super(parent, binding, supplier);
		this.panel = panel;
	}
}
