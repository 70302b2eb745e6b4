package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * Factories of multi-column trees with full-row, multiple selection. On Windows the tree draws no
 * border of its own, since the native tree already has one.
 */
public final class TreeStyles {

    public static final WidgetFactory2 DEFAULT_STYLE = new TreeFactoryThree();

    public static final WidgetFactory2 WIN_STYLE = new WidgetFactory2() {
        @Override
        public Widget createWidget(Composite parent) {
            return newTree(parent, false, true, true, false, false, false, true);
        }
    };

    private TreeStyles() {
    }
}
