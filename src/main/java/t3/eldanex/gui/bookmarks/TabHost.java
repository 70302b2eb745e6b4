package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import t3.utils.widgets.SwtUtils;

/**
 * A view shown in a tab of its own, which it can bring to the front.
 */
public interface TabHost {

    /** Selects the tab whose content this view is (a view that is no tab content shows nothing). */
    default void show() {
        if (this instanceof Control) {
            CTabItem item = SwtUtils.tabItemOf((Control) this);
            if (item != null && !item.isDisposed()) {
                item.getParent().setSelection(item);
            }
        }
    }
}
