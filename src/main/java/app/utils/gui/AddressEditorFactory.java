package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldBinding;

/**
 * Creates the editor for a host and port setting.
 */
public class AddressEditorFactory {

    /**
     * A host and port row bound to the given ServerDescription property.
     */
    public LabeledControl create(Composite parent, FieldBinding binding, Supplier valueSupplier) {
        return new HostPortEditor(parent, binding, valueSupplier);
    }
}
