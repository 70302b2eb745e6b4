/*
 * Builds one editable row of the sort container around a SortField model. The field combo,
 * direction combo and include checkbox write their values straight into the model and then notify
 * the container's callbacks, or relay out the container. The drag handle starts a drag that
 * records this row as the container's pending entry and drag row; the container's drop adapter
 * reads the last pending entry to learn which row moves, and dragFinished clears that state again.
 * The container also supplies the field names offered in the combo.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.TriState;
import t3.eldanex.mongodb.ui.query.aggregation.SortDirection;
import t3.eldanex.mongodb.ui.query.aggregation.SortField;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * A sort field row: the field, its direction, whether it is part of the sort, and a handle to drag
 * it to another place in the sort.
 */
class SortFieldRow extends SortContainerRow {

  /**
   * Shared with the container's model, so every edit made here changes the sort the container
   * builds.
   */
  private final SortField model;
  private final Combo fieldCombo;
  private final Combo directionCombo;
  private final CheckboxField includeToggle;

  SortFieldRow(Composite parent, SortContainer container, SortField model) {
    super(parent, container);
    this.model = model;
    // Five columns, one for each child created below: handle, field combo, direction combo,
    // include checkbox, delete toolbar.
    setLayout(GridLayoutBuilder.create().columns(5).equalWidth(false).margins(0, 0, 0, 0).spacing(5, 0).build());
    setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    setBackground(parent.getBackground());

    Label handle = new Label(this, SWT.NONE);
    handle.setImage(ImageRegistry.getImage(IconName.Move));
    handle.setToolTipText("Drag this icon to move this sort field");
    handle.setBackground(getBackground());
    // Only the handle label is a drag source, so clicks in the combos still edit the row instead
    // of starting a drag.
    DragSource dragSource = new DragSource(handle, DND.DROP_MOVE);
    dragSource.setTransfer(new Transfer[]{TextTransfer.getInstance()});
    dragSource.addDragListener(new RowDragListener());

    fieldCombo = new Combo(this, SWT.DROP_DOWN);
    fieldCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    fieldCombo.setItems(container.getCallbacks().getFieldNames());
    // The initial text and selection are set before the listeners are added, so building a row
    // does not report a change.
    fieldCombo.setText(model.getField());
    fieldCombo.addModifyListener(e -> {
      model.setField(fieldCombo.getText());
      container.getCallbacks().notifyChanged();
    });

    directionCombo = new Combo(this, SWT.READ_ONLY);
    directionCombo.setItems("ascending", "descending");
    // Index 0 means ascending and 1 descending, and the listener below maps back the same way: a
    // DESCENDING model selects index 1.
    directionCombo.select(model.getDirection() == SortDirection.ASCENDING ? 0 : 1);
    directionCombo.addModifyListener(e -> {
      model.setDirection(directionCombo.getSelectionIndex() == 0 ? SortDirection.ASCENDING : SortDirection.DESCENDING);
      container.getCallbacks().notifyChanged();
    });

    includeToggle = new CheckboxField(this);
    includeToggle.setBackground(getBackground());
    includeToggle.setState(model.isActive() ? TriState.TRUE : TriState.FALSE);
    includeToggle.setToolTipText("Include this sort field");
    includeToggle.addStateListener(state -> {
      // Any state other than FALSE counts as included, so a third state of the checkbox also keeps
      // the field in the sort.
      model.setActive(state != TriState.FALSE);
      updateEnabledState();
      container.refreshLayout();
    });

    ToolBar bar = (ToolBar) WidgetFactory2.TOOLBAR.create(this);
    bar.setBackground(getBackground());
    ToolItem delete = new ToolItem(bar, SWT.PUSH);
    delete.setImage(ImageRegistry.getImage(IconName.Delete));
    delete.setToolTipText("Delete this sort field");
    delete.addListener(SWT.Selection, e -> {
      // The row disposes its own widgets first and then asks the container to drop it from its
      // rows.
      dispose();
      container.removeRow(this);
    });
  }

  /** Holds the row in the container while it is dragged. */
  private class RowDragListener extends DragSourceAdapter {
    @Override
    public void dragStart(DragSourceEvent event) {
      // The container's drop adapter treats the last pending entry as the dragged row, so this
      // must happen before any dragOver arrives.
      container.pushPending(SortFieldRow.this);
      container.setDragRow(SortFieldRow.this);
      container.getCallbacks().setDropLineVisible(true);
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
      // The text only fills the transfer, because the move itself goes through the pending entry.
      // A single space is sent when the text is empty, since TextTransfer does not accept empty
      // strings.
      event.data = toQueryString().isEmpty() ? " " : toQueryString();
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
      container.getCallbacks().setDropLineVisible(false);
      container.clearPending();
      container.setDragRow(null);
      // The drag can finish after the container has been disposed, and redrawing it then would
      // fail.
      if (!container.isDisposed()) {
        container.redraw();
      }
    }
  }

  /** Offers the current field names, keeping the field entered. */
  void refreshFields() {
    // The text is saved before setItems and restored afterwards, so replacing the items keeps the
    // field the user entered.
    String text = fieldCombo.getText();
    fieldCombo.setItems(container.getCallbacks().getFieldNames());
    fieldCombo.setText(text);
  }

  SortField getModel() {
    return model;
  }

  /** The sorted field's name. */
  String getValue() {
    return model.getField();
  }

  void requestFocus() {
    fieldCombo.setFocus();
  }

  /** Enables the field and direction while the row is part of the sort. */
  void updateEnabledState() {
    fieldCombo.setEnabled(model.isActive());
    directionCombo.setEnabled(model.isActive());
  }

  @Override
  void setIncluded(boolean included) {
    // Sets the checkbox and the model together, so both show the same inclusion without waiting
    // for the checkbox listener.
    includeToggle.setState(included ? TriState.TRUE : TriState.FALSE);
    model.setActive(included);
    updateEnabledState();
  }

  @Override
  boolean isEmpty() {
    // A null name or one of only blanks, such as "  ", counts as empty.
    return model.getField() == null || model.getField().trim().isEmpty();
  }

  @Override
  boolean isActive() {
    return model.isActive();
  }

  @Override
  String toQueryString() {
    // For example, a field "name" with DESCENDING gives the quoted name followed by ": -1".
    return VisualQueryBuilder.quoteField(model.getField()) + ": " + model.getDirection().getValue();
  }
}
