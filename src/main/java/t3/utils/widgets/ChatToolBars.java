package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * The tool bars of a chat panel: the centered icon bar of its header, and the small flat bar of
 * each answer row (copy, insert).
 */
public final class ChatToolBars {

    /** A flat tool bar for the header's icon. */
    public static final WidgetFactory2 headerToolBar = new WidgetFactory2() {
        @Override
        public Widget createWidget(Composite parent) {
            return newToolBar(parent, SWT.FLAT);
        }
    };

    /** A flat tool bar with the text to the right of the icons, for the rows of answers. */
    public static final WidgetFactory2 rowToolBar = new WidgetFactory2() {
        @Override
        public Widget createWidget(Composite parent) {
            return newToolBar(parent, SWT.FLAT | SWT.RIGHT);
        }
    };

    private ChatToolBars() {
    }
}
