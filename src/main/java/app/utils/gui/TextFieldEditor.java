package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldBinding;
import t3.utils.widgets.GridDataBuilder;

/**
 * Edits a text property (e.g. a user name) in one text field. Surrounding blanks are dropped when the value is
 * written back.
 */
public class TextFieldEditor extends LabeledControl {

    private Text text;

    public TextFieldEditor(Composite parent, FieldBinding binding, Supplier supplier) {
        super(parent, binding, supplier);
    }

    @Override
    protected void createControl(Composite parent) {
        text = new Text(parent, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    }

    public Text getControl() {
        return text;
    }

    @Override
    public void activate() {
        Object value = get();
        text.setText(value == null ? "" : value.toString());
    }

    @Override
    public void refreshEditor() {
        setValue(text.getText().trim());
    }
}
