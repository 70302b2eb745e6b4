package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates the indicator of the tab selected, and deactivates the one of the tab left.
 */
class TabSelectionListener extends SelectionAdapter {
    final ContentTabFolder tab;

    /** The folder and the tab folder are the same folder. */
    TabSelectionListener(ContentTabFolder folder, ContentTabFolder tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.switcher.select((CTabItem) e.item);
    }
}
