package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class ScrollableTreeFactory
  extends WidgetFactory2
{
  public Tree createTree(Composite parent)
  {
    // Positional flags in newTree's order; this set differs from PlainTreeFactory only in the
    // first flag.
    return newTree(parent, true, false, true, false, true, false, true);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTree(parent);
  }
}
