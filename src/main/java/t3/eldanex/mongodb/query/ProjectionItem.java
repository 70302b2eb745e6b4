/*
 * Builds one projection row in five grid columns: an editable field combo, a read-only mode combo,
 * a value text, an include checkbox and a delete button. Edits to the field, mode or value call
 * the owner's callbacks, while the include toggle refreshes the whole owner section. Both the mode
 * combo and the toggle run updateEnabledState, which decides which controls can be edited.
 * toQueryString turns the row into one entry of the projection document.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.TriState;
import t3.eldanex.mongodb.query.builder.projection.ProjectionMode;
import t3.utils.format.DocumentFormatter;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * A projection row: the field, what the projection does with it, the slice or projection document
 * where the mode takes one (as query text), and whether it is part of the projection.
 */
class ProjectionItem extends org.eclipse.swt.widgets.Composite {

  private static final DocumentFormatter formatter = new DocumentFormatter();

  final ProjectionSection owner;
  private final Combo fieldCombo;
  private final Combo modeCombo;
  private final Text valueText;
  private final CheckboxField includeToggle;

  ProjectionItem(ProjectionSection owner, String field, ProjectionMode mode, Object value) {
    super(owner, SWT.NONE);
    this.owner = owner;
    setLayout(GridLayoutBuilder.create().columns(5).equalWidth(false).margins(0, 0, 0, 0).spacing(5, 0).build());
    setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    setBackground(owner.getBackground());

    fieldCombo = new Combo(this, SWT.DROP_DOWN);
    fieldCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    fieldCombo.setItems(owner.getCallbacks().getFieldNames());
    fieldCombo.setText(field == null ? "" : field);
    fieldCombo.addModifyListener(e -> owner.getCallbacks().notifyChanged());

    modeCombo = new Combo(this, SWT.READ_ONLY);
    for (ProjectionMode m : ProjectionMode.values()) {
      modeCombo.add(m.toString());
    }
    // The combo's entries are added in ProjectionMode.values() order, so an entry's index equals
    // its mode's ordinal; getMode relies on this to map the selection back.
    modeCombo.select(mode.ordinal());

    valueText = new Text(this, SWT.BORDER);
    valueText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).hint(100, -1).build());
    valueText.setText(value == null ? "" : formatter.format(value));
    valueText.addModifyListener(e -> owner.getCallbacks().notifyChanged());

    // This listener is added only after the initial select and after valueText exists, so building
    // the row fires no change notice and updateEnabledState never meets a missing value text.
    modeCombo.addModifyListener(e -> {
      updateEnabledState();
      owner.getCallbacks().notifyChanged();
    });

    includeToggle = new CheckboxField(this);
    includeToggle.setBackground(getBackground());
    includeToggle.setState(TriState.TRUE);
    includeToggle.setToolTipText("Include this projection");
    includeToggle.addStateListener(state -> {
      updateEnabledState();
      owner.refreshAll();
    });

    ToolBar bar = (ToolBar) WidgetFactory2.TOOLBAR.create(this);
    bar.setBackground(getBackground());
    ToolItem delete = new ToolItem(bar, SWT.PUSH);
    delete.setImage(ImageRegistry.getImage(IconName.Delete));
    delete.setToolTipText("Delete this projection");
    delete.addListener(SWT.Selection, e -> owner.removeItem(this));

    // This sets the first enabled state once every control it touches has been created.
    updateEnabledState();
  }

  /** Offers the current field names, keeping the field entered. */
  void refreshFields() {
    String text = fieldCombo.getText();
    fieldCombo.setItems(owner.getCallbacks().getFieldNames());
    fieldCombo.setText(text);
  }

  /** The projected field's name. */
  String getValue() {
    return fieldCombo.getText();
  }

  ProjectionMode getMode() {
    // The combo is read-only and selected in the constructor, so the index is not -1 here.
    return ProjectionMode.values()[modeCombo.getSelectionIndex()];
  }

  boolean isIncluded() {
    // Any state other than FALSE counts as included, so the checkbox's third state also keeps the
    // row in the projection.
    return includeToggle.getState() != TriState.FALSE;
  }

  void setIncluded(boolean included) {
    includeToggle.setState(included ? TriState.TRUE : TriState.FALSE);
    updateEnabledState();
  }

  private void updateEnabledState() {
    boolean included = isIncluded();
    fieldCombo.setEnabled(included);
    modeCombo.setEnabled(included);
    // Only SLICE and CUSTOM read the value text; include and exclude write a fixed 1 or 0.
    valueText.setEnabled(included && (getMode() == ProjectionMode.SLICE || getMode() == ProjectionMode.CUSTOM));
  }

  void focus() {
    fieldCombo.setFocus();
  }

  boolean isEmpty() {
    // A disposed combo counts as empty, so the row is treated as blank without reading a disposed
    // widget.
    return SwtUtils.isDisposed(fieldCombo) || fieldCombo.getText().trim().isEmpty();
  }

  /** The row as a part of the projection document, such as {@code "name": 1}. */
  String toQueryString() {
    // For example, a field name with mode SLICE and value text "-5" gives the quoted name followed
    // by ": { $slice: -5 }". The default branch writes the value text unchanged.
    String key = VisualQueryBuilder.quoteField(fieldCombo.getText());
    switch (getMode()) {
      case INCLUDE:
        return key + ": 1";
      case EXCLUDE:
        return key + ": 0";
      case SLICE:
        return key + ": { $slice: " + valueText.getText() + " }";
      default:
        return key + ": " + valueText.getText();
    }
  }
}
