package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class MultiColumnTableFactory
  extends WidgetFactory2
{
  public Table createTable(Composite parent)
  {
    // Positional flags in newTable's order; the only set here with both the fifth and last flags
    // true.
    return newTable(parent, true, true, true, true, true, false, true);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTable(parent);
  }
}
