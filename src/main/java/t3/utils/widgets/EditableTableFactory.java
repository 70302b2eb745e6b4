package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class EditableTableFactory
  extends WidgetFactory2
{
  public Table createTable(Composite parent)
  {
    // Positional flags in newTable's order; MultiColumnTableFactory differs only in the last.
    return newTable(parent, true, true, true, true, true, false, false);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTable(parent);
  }
}
