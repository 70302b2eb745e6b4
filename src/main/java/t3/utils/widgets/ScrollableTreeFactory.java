package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class ScrollableTreeFactory
  extends WidgetFactory2
{
  public Tree createTree(Composite parent)
  {
    // Positional flags in buildTree's order; this set differs from PlainTreeFactory only in the
    // first flag.
    return buildTree(parent, true, false, true, false, true, false, true);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTree(parent);
  }
}
