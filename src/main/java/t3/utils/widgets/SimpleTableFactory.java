package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class SimpleTableFactory
  extends WidgetFactory2
{
  public Table createTable(Composite parent)
  {
    // Positional flags in newTable's order; this set differs from SortableTableFactory only in
    // the third and last.
    return newTable(parent, true, false, false, true, false, false, false);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTable(parent);
  }
}
