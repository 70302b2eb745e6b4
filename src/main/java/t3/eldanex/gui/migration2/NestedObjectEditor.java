/*
 * Asks whether to add fields for all child-table columns and, for the nested-object choice,
 * collects a validated name through an embedded FieldNameEditor. The name row is built at once,
 * and the combo's value listener hides it whenever another mode is chosen. Callers read the mode
 * with getSelectedMode and the name with getNameText.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.EnumComboBox;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class NestedObjectEditor extends Composite {

  private final EnumComboBox<FieldAddMode> typeSelector;
  private final Text nameText;

  private FieldNameEditor fieldEditor = null;

  /**
   * Requires a non-null spec, because the FieldNameEditor is always created from it.
   */
  public NestedObjectEditor(Composite parent, int style, StyledMessageText spec) {
    super(parent, style);

    setLayout(GridLayoutBuilder.create().build());
    setLayoutData(GridDataBuilder.createRoot().grab(true, false).align(SWT.FILL, SWT.FILL).build());
    Label text = new Label(this, SWT.NONE);
    text.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    text.setText("Do you want to add fields for all the columns in the child table?");

    // Defaults to NESTED_OBJECT, which matches the name row being visible at start.
    this.typeSelector = EnumComboBox.create(this, FieldAddMode.class, FieldAddMode.NESTED_OBJECT, FieldAddMode::getDescription);
    typeSelector.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    Composite panel2 = new Composite(this, SWT.NONE);
    panel2.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    panel2.setLayout(GridLayoutBuilder.create().columns(2).build());

    Label label3 = new Label(panel2, SWT.NONE);
    label3.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
    label3.setText("Name for the nested object:");

    Composite placeHolder = new Composite(panel2, SWT.NONE);
    placeHolder.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    placeHolder.setLayout(GridLayoutBuilder.create().build());

    SwtUtils.addSeparator(panel2);

    // Holds the FieldNameEditor's validation message label.
    PanelComposite nameTextPlaceHolder = new PanelComposite(panel2, SWT.NONE);
    nameTextPlaceHolder.setLayoutData(GridDataBuilder.create().build());
    nameTextPlaceHolder.setLayout(GridLayoutBuilder.create().build());

    this.fieldEditor = FieldNameEditor.createInPanel(placeHolder, nameTextPlaceHolder, spec);
    this.nameText = fieldEditor.getNameText();

    // Only hides the row; the typed name is kept, and getNameText still returns it in other modes.
    typeSelector.addValueListener((FieldAddMode fm) -> {
      panel2.setVisible(fm == FieldAddMode.NESTED_OBJECT);
    });
  }

  public FieldAddMode getSelectedMode() {
    return typeSelector.getSelection();
  }

  public String getNameText() {
    return nameText.getText();
  }

  public void setNameText(String name) {
    this.nameText.setText(name);
  }

  public FieldNameEditor getFieldEditor() {
    return this.fieldEditor;
  }
}
