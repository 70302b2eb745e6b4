/*
 * Creates a ToolBar through the inherited newToolBar helper with SWT.NO_FOCUS, so the toolbar does
 * not take keyboard focus.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

class ToolBarFactory extends WidgetFactory2 {
public ToolBar createToolBar(Composite parent) {
	return newToolBar(parent, SWT.NO_FOCUS);
}
@Override
public Widget createWidget(Composite parent) {
	return createToolBar(parent);
}
}
