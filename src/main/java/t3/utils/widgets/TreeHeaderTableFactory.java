/*
 * Builds a Table through the inherited newTable helper with a fixed set of seven boolean flags;
 * createWidget returns that same table as a Widget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class TreeHeaderTableFactory extends WidgetFactory2 {
public Table createTable(Composite parent) {
	return newTable(parent, true, true, true, false, true, false, true);
}
@Override
public Widget createWidget(Composite parent) {
	return createTable(parent);
}
}
