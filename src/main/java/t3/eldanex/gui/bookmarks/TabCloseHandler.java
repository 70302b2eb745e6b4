package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import t3.utils.widgets.SwtUtils;

/**
 * An editor view that can close its own tab.
 */
public interface TabCloseHandler {

    /** Closes the tab whose content this view is (a view that is no tab content closes nothing). */
    default void close() {
        if (this instanceof Control) {
            CTabItem item = SwtUtils.tabItemOf((Control) this);
            if (item != null && !item.isDisposed()) {
                item.dispose();
            }
        }
    }

    /** Whether the user may close the tab. */
    default boolean isTabClosable() {
        return true;
    }
}
