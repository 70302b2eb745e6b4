package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldBinding;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits a file path property: a text field and a button that picks the file in a file dialog.
 */
public class FilePathEditor extends LabeledControl {

    private Composite row;
    private Text pathText;

    public FilePathEditor(Composite parent, FieldBinding binding, Supplier supplier) {
        super(parent, binding, supplier);
    }

    @Override
    protected void createControl(Composite parent) {
        row = new Composite(parent, SWT.NONE);
        // The third column takes a help item that callers may add to the row.
        row.setLayout(GridLayoutBuilder.create().columns(3).equalWidth(false).margins(0, 0).spacing(5, 0).build());
        row.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        pathText = new Text(row, SWT.BORDER);
        pathText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        Button browse = new Button(row, SWT.PUSH);
        browse.setText("...");
        browse.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(row.getShell(), SWT.OPEN);
            dialog.setFileName(pathText.getText());
            String path = dialog.open();
            if (path != null) {
                pathText.setText(path);
            }
        });
    }

    /**
     * The row holding the field, where a help item can be added.
     */
    public Composite getControl() {
        return row;
    }

    @Override
    public void activate() {
        Object value = get();
        pathText.setText(value == null ? "" : value.toString());
    }

    @Override
    public void refreshEditor() {
        setValue(pathText.getText().trim());
    }
}
