/*
 * Builds a Tree through the inherited newTree helper with its own fixed set of seven boolean
 * flags; createWidget returns that same tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryTen extends WidgetFactory2 {
public Tree createTree(Composite parent) {
	return newTree(parent, false, false, true, false, false, false, true);
}
@Override
public Widget createWidget(Composite parent) {
	return createTree(parent);
}
}
