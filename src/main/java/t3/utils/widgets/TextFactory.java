package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * Makes the single-line bordered text fields, as texts that keep their value when they are
 * enabled or disabled on Mac (see MacSafeText).
 */
class TextFactory extends WidgetFactory2 {

    @Override
    public Widget createWidget(Composite parent) {
        return new MacSafeText(this, parent, SWT.SINGLE | SWT.BORDER);
    }
}
