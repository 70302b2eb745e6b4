/*
 * Selector composite that labels its options with SshAuthMethod user strings. labelFor casts every
 * enum value to SshAuthMethod, so options from another enum type would fail with a
 * ClassCastException.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldBinding;
import t3.utils.ssh.SshAuthMethod;

public class EnumSelectorComposite extends SelectorBaseComposite {
	
	public EnumSelectorComposite(Composite parent, FieldBinding binding, Supplier availableOptions) {
		super(parent, binding, availableOptions);
	}
	
	protected String userStringOf(SshAuthMethod authMethod) {
		return authMethod.getUserString();
	}
	
	@Override
	protected String labelFor(final Enum enumValue) {
		return userStringOf((SshAuthMethod) enumValue);
	}
	
}
