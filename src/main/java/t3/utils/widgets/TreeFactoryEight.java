/*
 * Builds a Tree through the inherited newTree helper with a fixed set of seven boolean flags;
 * createWidget returns that same tree as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryEight extends WidgetFactory2 {
public Tree createTree(Composite parent) {
	return newTree(parent, false, true, true, false, true, false, true);
}
@Override
public Widget createWidget(Composite parent) {
	return createTree(parent);
}
}
