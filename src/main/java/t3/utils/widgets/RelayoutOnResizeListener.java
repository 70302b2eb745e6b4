package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Puts the tab indicators back in place when the folder is resized.
 */
class RelayoutOnResizeListener implements Listener {
    final ContentTabFolder tab;

    /** The folder and the tab folder to lay out are the same folder. */
    RelayoutOnResizeListener(ContentTabFolder folder, ContentTabFolder tab) {
        this.tab = tab;
    }

    @Override
    public void handleEvent(Event event) {
        tab.layout(true, true);
    }
}
