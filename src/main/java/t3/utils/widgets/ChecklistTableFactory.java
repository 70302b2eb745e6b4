package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class ChecklistTableFactory
  extends WidgetFactory2
{
  public Table createTable(Composite parent)
  {
    // Positional flags in newTable's order; this set differs from SortableTableFactory in the
    // second and third.
    return newTable(parent, true, true, false, true, false, false, true);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTable(parent);
  }
}
