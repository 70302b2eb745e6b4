package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The last row of the sort container: adds a sort field, and takes a dragged row that should go
 * to the end.
 */
class SortAddRow extends SortContainerRow {

  private final Button addButton;

  SortAddRow(Composite parent, SortContainer container) {
    super(parent, container);
    setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0, 0, 0).build());
    setBackground(parent.getBackground());
    addButton = new Button(this, SWT.PUSH);
    addButton.setText("+ Sort Field");
    addButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());
    addButton.addListener(SWT.Selection, e -> container.addField(""));
  }

  @Override
  void setIncluded(boolean included) {
    addButton.setEnabled(included);
  }

  @Override
  boolean isEmpty() {
    return true;
  }

  @Override
  boolean isActive() {
    return false;
  }

  @Override
  String toQueryString() {
    return "";
  }
}
