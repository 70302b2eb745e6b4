package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks for the new name of a field. A name may not contain a dot, since a dot separates the
 * levels of a field path; the name is read on OK, so the getter stays valid after the widgets are
 * disposed.
 */
public class FieldNameDialog extends Dialog {

    private String fieldName;
    private Text nameText;

    public FieldNameDialog(Shell parentShell, String fieldName) {
        super(parentShell);
        this.fieldName = fieldName;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Rename Field");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        new Label(area, SWT.NONE).setText("Field name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT).build());
        nameText.setText(fieldName);
        nameText.selectAll();
        nameText.addVerifyListener(new DotInputFilter(this));
        return area;
    }

    /**
     * An empty name is not accepted.
     */
    @Override
    protected void okPressed() {
        if (nameText.getText().isEmpty()) {
            return;
        }
        fieldName = nameText.getText();
        super.okPressed();
    }

    public String getFieldName() {
        return fieldName;
    }
}
