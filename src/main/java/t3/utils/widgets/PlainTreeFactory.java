package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class PlainTreeFactory
  extends WidgetFactory2
{
  public Tree createTree(Composite parent)
  {
    // Flags are positional and must match newTree's parameter order; ScrollableTreeFactory
    // differs only in the first.
    return newTree(parent, false, false, true, false, true, true, true);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTree(parent);
  }
}
