package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocumentContext;
import app.utils.document.FieldType;
import t3.utils.docsview.chooser.ValueEditor;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.ValidationResult;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Base of the dialogs that ask for a value of a chosen type: the name it is stored under, a type
 * combo and an editor for a value of the selected type, rebuilt whenever the type changes. The
 * value is read when OK is pressed, so the getters stay valid after the widgets are disposed.
 */
public abstract class BaseFieldDialog extends Dialog {

    protected final DocumentContext documentContext;
    protected FieldType fieldType = FieldType.STRING;
    protected String elementName = "";

    /** The combo lists these types in this order. */
    private final FieldType[] selectableTypes = FieldType.getSelectableTypes();
    private Combo typeCombo;
    private Composite valueArea;
    private ValueEditor valueEditor;
    Object value;

    protected BaseFieldDialog(Shell parentShell, DocumentContext documentContext) {
        super(parentShell);
        this.documentContext = documentContext;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * A two-column area starting with the (read-only) name the value is stored under.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        new Label(area, SWT.NONE).setText("Name:");
        Label name = new Label(area, SWT.NONE);
        name.setText(elementName);
        name.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return area;
    }

    protected void addTypeControls(Composite area) {
        new Label(area, SWT.NONE).setText("Type:");
        typeCombo = new Combo(area, SWT.READ_ONLY);
        typeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        for (int i = 0; i < selectableTypes.length; i++) {
            typeCombo.add(selectableTypes[i].toString());
            if (selectableTypes[i] == fieldType) {
                typeCombo.select(i);
            }
        }
        if (typeCombo.getSelectionIndex() == -1) {
            typeCombo.select(0);
            fieldType = selectableTypes[0];
        }
        typeCombo.addListener(SWT.Selection, e -> {
            fieldType = selectableTypes[typeCombo.getSelectionIndex()];
            createValueEditor();
        });
    }

    protected void addValueControls(Composite area) {
        Label label = new Label(area, SWT.NONE);
        label.setText("Value:");
        label.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        valueArea = new Composite(area, SWT.NONE);
        valueArea.setLayout(GridLayoutBuilder.create().numColumns(1).margins(0, 0).build());
        valueArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(350, SWT.DEFAULT).build());
        createValueEditor();
    }

    /**
     * Replaces the value editor with one for the selected type; types without an editor of their
     * own are typed as plain text.
     */
    private void createValueEditor() {
        if (valueEditor != null) {
            valueEditor.dispose();
        }
        valueEditor = CellEditorFactory.createTypedEditor(fieldType, valueArea);
        if (valueEditor == null) {
            valueEditor = CellEditorFactory.createBasicEditor(valueArea);
        }
        valueEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        valueArea.getShell().layout(true, true);
    }

    /**
     * The dialog stays open while the typed value can't be read.
     */
    @Override
    protected void okPressed() {
        ValidationResult result = valueEditor.getEditValue();
        if (result.getErrorMessage() != null) {
            MessageDialog.openError(getShell(), "Invalid value", result.getErrorMessage());
            return;
        }
        value = result.getValue();
        super.okPressed();
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public Object getValue() {
        return value;
    }

    public String getElementName() {
        return elementName;
    }
}
