package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A section of the query builder (query, projection, sort): a title row with the include toggle,
 * and the section's editor below it.
 */
class BuilderSection extends Composite {

  BuilderSection(Composite parent, int style) {
    super(parent, style);
    setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(0, 0, 0, 0).spacing(0, 0).build());
    setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
  }
}
