/*
 * Copies the bound property into the check box in activate and writes the box state back through
 * setValue in refreshEditor. The check box is built in createControl, and the constructor expects
 * it to exist once the superclass constructor returns. The handler set with setOnChange receives
 * the box's state both on each click and each time activate loads a value.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldBinding;
import t3.utils.widgets.GridDataBuilder;

/**
 * Edits a Boolean property with a check box that carries the binding's label as its text; the
 * label column stays empty. An optional handler hears every click.
 */
public class CheckBoxEditor extends LabeledControl {

    private Button checkBox;
    private Consumer<Boolean> onChange;

    public CheckBoxEditor(Composite parent, FieldBinding binding, Supplier supplier) {
        super(parent, binding, supplier);
        label.setText("");
        checkBox.setText(binding.getLabel());
    }

    @Override
    protected void createControl(Composite parent) {
        checkBox = new Button(parent, SWT.CHECK);
        checkBox.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        checkBox.addListener(SWT.Selection, e -> {
            if (onChange != null) {
                onChange.accept(checkBox.getSelection());
            }
        });
    }

    public void setOnChange(Consumer<Boolean> onChange) {
        this.onChange = onChange;
    }

    @Override
    public void activate() {
        Object value = get();
        // Null or any non-Boolean value leaves the box unchecked.
        checkBox.setSelection(Boolean.TRUE.equals(value));
        // Also fired on load, so whatever the handler controls matches the loaded value and not
        // just later clicks.
        if (onChange != null) {
            onChange.accept(checkBox.getSelection());
        }
    }

    @Override
    public void refreshEditor() {
        setValue(checkBox.getSelection());
    }
}
