/*
 * Builds a two-column panel for configuring an array field. It has an optional name row backed by
 * FieldNameEditor and a combo that picks the array's element type. The name row, with its
 * separator and validation panel, exists only when a spec is passed; otherwise nameText and
 * fieldEditor stay null. Callers read the choice through getSelectedType and the name through
 * getNameText.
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

public class ArrayFieldEditor extends Composite {

  private final EnumComboBox<ArrayElementType> selector;
  private FieldNameEditor fieldEditor = null;
  /**
   * Taken from the FieldNameEditor, so edits made here also trigger its duplicate and validity
   * checks.
   */
  private Text nameText;

  public ArrayFieldEditor(Composite parent, int style, StyledMessageText spec) {
    super(parent, style);

    setLayout(GridLayoutBuilder.create().build());
    setLayoutData(GridDataBuilder.createRoot().grab(true, false).align(SWT.FILL, SWT.FILL).build());
    Composite panel = new Composite(this, SWT.NONE);
    panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    panel.setLayout(GridLayoutBuilder.create().columns(2).build());

    if (spec != null) {
      addLabel(panel, "Array field name:");

      Composite placeHolder = new Composite(panel, SWT.NONE);
      placeHolder.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      placeHolder.setLayout(GridLayoutBuilder.create().build());

      SwtUtils.addSeparator(panel);

      // Holds the FieldNameEditor's validation message label, added to the grid after the
      // separator.
      PanelComposite nameTextPlaceHolder = new PanelComposite(panel, SWT.NONE);
      nameTextPlaceHolder.setLayoutData(GridDataBuilder.create().build());
      nameTextPlaceHolder.setLayout(GridLayoutBuilder.create().build());

      this.fieldEditor = FieldNameEditor.createInPanel(placeHolder, nameTextPlaceHolder, spec);
      this.nameText = fieldEditor.getNameText();
    }
    addLabel(panel, "Array content:");
    // Defaults to OBJECT_WITH_AUTO_FIELDS, and each entry is shown through getDescription.
    this.selector = EnumComboBox.create(
        panel, ArrayElementType.class, ArrayElementType.OBJECT_WITH_AUTO_FIELDS, ArrayElementType::getDescription);
  }

  private void addLabel(Composite panel, String text) {
    Label label = new Label(panel, SWT.NONE);
    label.setText(text);
    label.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).build());
  }

  public ArrayElementType getSelectedType() {
    return selector.getSelection();
  }

  public String getNameText() {
    // Returns null rather than throwing when the editor was built without a spec.
    return nameText != null ? nameText.getText() : null;
  }

  public void setNameText(String name) {
    // Requires a spec at construction, since nameText is only assigned then.
    this.nameText.setText(name);
  }

  public FieldNameEditor getFieldEditor() {
    return this.fieldEditor;
  }

}
