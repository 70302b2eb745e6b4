package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class SelectableTreeFactory
  extends WidgetFactory2
{
  public Tree createTree(Composite parent)
  {
    // Positional flags in buildTree's order; this set differs from ScrollableTreeFactory only in
    // the second.
    return buildTree(parent, true, true, true, false, true, true, true);
  }

  @Override
  public Widget createWidget(Composite parent)
  {
    return createTree(parent);
  }
}
