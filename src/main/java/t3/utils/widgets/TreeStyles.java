package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * Factories of multi-column trees with full-row, multiple selection and their column headers
 * shown (to sort and size the columns by). On Windows the tree draws no
 * border of its own, since the native tree already has one.
 */
public final class TreeStyles {

    public static final WidgetFactory2 DEFAULT_STYLE = new WidgetFactory2() {
        @Override
        public Widget createWidget(Composite parent) {
            return newTree(parent, true, true, true, false, false, true, true);
        }
    };

    public static final WidgetFactory2 WIN_STYLE = new WidgetFactory2() {
        @Override
        public Widget createWidget(Composite parent) {
            return newTree(parent, false, true, true, false, false, true, true);
        }
    };

    private TreeStyles() {
    }
}
