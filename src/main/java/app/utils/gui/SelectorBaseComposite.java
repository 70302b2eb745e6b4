package app.utils.gui;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldBinding;
import t3.utils.widgets.GridDataBuilder;

/**
 * Edits an enum property in a read-only drop-down of all the constants of the bound type, each
 * shown by {@link #labelFor(Enum)}.
 */
public abstract class SelectorBaseComposite extends LabeledControl {

    private EnumComboBox<Enum> combo;

    public SelectorBaseComposite(Composite parent, FieldBinding binding, Supplier supplier) {
        super(parent, binding, supplier);
    }

    /** The text shown for the option. */
    protected abstract String labelFor(Enum enumValue);

    @Override
    protected void createControl(Composite parent) {
        List<Enum> options = Arrays.asList((Enum[]) getModel().getType().getEnumConstants());
        combo = new EnumComboBox<>(parent, options, null, this::labelFor);
        combo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    }

    /** The listener gets the option the user picks. */
    @SuppressWarnings("unchecked")
    public <E extends Enum> void setOnChange(Consumer<E> listener) {
        combo.addValueListener(value -> listener.accept((E) value));
    }

    @Override
    public void activate() {
        combo.select((Enum) get());
    }

    @Override
    public void refreshEditor() {
        setValue(combo.getSelectedValue());
    }
}
