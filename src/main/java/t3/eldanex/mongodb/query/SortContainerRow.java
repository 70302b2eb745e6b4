package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A row of the sort container: a sort field, or the add row at the end.
 */
abstract class SortContainerRow extends Composite {

  final SortContainer container;

  SortContainerRow(Composite parent, SortContainer container) {
    super(parent, SWT.NONE);
    this.container = container;
  }

  /** Lays the row out again after its content changed. */
  void packRow() {
    layout(true, true);
  }

  abstract void setIncluded(boolean included);

  abstract boolean isEmpty();

  /** Whether the row is part of the sort. */
  abstract boolean isActive();

  /** The row as a part of the sort document, such as {@code "name": 1}. */
  abstract String toQueryString();
}
