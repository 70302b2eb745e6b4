package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

class ToolBarFactory extends WidgetFactory2 {
public ToolBar createToolBar(Composite parent) {
	// The toolbar style is passed to newToolBar as a fixed numeric value.
	return newToolBar(parent, 524288);
}
@Override
public Widget createWidget(Composite parent) {
	return createToolBar(parent);
}
}
