package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The container of a group's nodes: each row is a glue label and its node, the placeholder last.
 */
class NodeContainer extends Composite {

  NodeContainer(QueryGroup group) {
    super(group, SWT.NONE);
    setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
    setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(group.isRoot() ? 0 : 5, 5, 0, 5).spacing(5, 3).build());
  }
}
