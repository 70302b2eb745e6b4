package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class SelectableTreeFactory
  extends WidgetFactory2
{
  public Tree createTree(Composite parent)
  {
    // Positional flags in newTree's order; this set differs from ScrollableTreeFactory only in
    // the second.
    return newTree(parent, true, true, true, false, true, true, true);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTree(parent);
  }
}
