/*
 * Asks for a new field name and a type chosen from FieldType.getSelectableTypes, in a two-column
 * grid with labels on the left and inputs on the right, the field row first and the type row
 * second. The widgets are read only when OK is pressed: readInputs copies the text and the combo
 * choice into fieldName and fieldType, which the getters return after the dialog closes. Until
 * then the getters return the defaults, an empty name and STRING.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class AddFieldDialog extends BaseDialog {

    /**
     * Combo item positions match this array's indexes, and readInputs relies on that to map the
     * selection back to a type.
     */
    private FieldType[] selectableTypes = FieldType.getSelectableTypes();

    private Combo typeCombo = null;

    private String fieldName = "";
    /**
     * Also the type preselected in the combo; it stays STRING until OK overwrites it.
     */
    private FieldType fieldType = FieldType.STRING;
    private Text fieldText = null;

    public AddFieldDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = new Composite(parent, SWT.NONE);
        dialogArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(400, 100).build());
        dialogArea.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        addFieldControls(dialogArea);
        addTypeControls(dialogArea);

        return dialogArea;
    }

    protected void addTypeControls(Composite dialogArea) {
        Label typeLabel = new Label(dialogArea, SWT.NONE);
        typeLabel.setText("Type:");
        typeLabel.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
        typeCombo = (Combo) WidgetFactory2.COMBO.create(dialogArea);
        typeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
        // Adds each selectable type in array order and preselects the one equal to fieldType, so
        // combo item i is always selectableTypes[i].
        for (int i = 0; i < selectableTypes.length; i++) {
            typeCombo.add(selectableTypes[i].toString());
            if (selectableTypes[i] == fieldType) {
                typeCombo.select(i);
            }
        }
        // When fieldType is not among the selectable types nothing was selected, so the first
        // entry is used; for example, with STRING absent the combo shows selectableTypes[0].
        if (typeCombo.getSelectionIndex() == -1) {
            typeCombo.select(0);
        }
    }

    public void addFieldControls(Composite dialogArea) {
        Label fieldLabel = new Label(dialogArea, SWT.NONE);
        fieldLabel.setText("Field:");
        fieldLabel.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());

        fieldText = (Text) WidgetFactory2.TEXT.create(dialogArea);
        fieldText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add new column/field");
    }

    @Override
    protected void okPressed() {
        // readInputs returns true in every case, so OK always copies the inputs and closes the
        // dialog.
        if (readInputs()) {
            super.okPressed();
        }
    }

    protected boolean readInputs() {
        // The null checks cover an OK before the controls exist; the fields then keep their
        // defaults.
        if (fieldText != null) {
            fieldName = fieldText.getText();
        }
        if (typeCombo != null) {
            fieldType = selectableTypes[typeCombo.getSelectionIndex()];
        }
        return true;
    }
}
