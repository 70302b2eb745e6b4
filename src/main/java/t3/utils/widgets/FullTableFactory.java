package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class FullTableFactory
  extends WidgetFactory2
{
  public Table createTable(Composite parent)
  {
    // Positional flags in newTable's order; EditableTableFactory differs only in the fifth.
    return newTable(parent, true, true, true, true, false, false, false);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTable(parent);
  }
}
