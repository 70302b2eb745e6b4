package app.utils;

import org.eclipse.swt.custom.CTabItem;
import org.pmw.tinylog.Logger;

/**
 * Records what a tab was switched to, such as the collection an SQL tab now queries.
 */
public final class TabEvents {

    private TabEvents() {
    }

    /**
     * @param tab the tab, possibly disposed or null
     * @param source the kind of tab
     * @param from what the tab showed before
     * @param to what it shows now
     */
    public static void record(CTabItem tab, LogSource source, String from, String to) {
        String title = tab == null || tab.isDisposed() ? "" : tab.getText();
        Logger.info("{0} tab \"{1}\": {2} -> {3}", source, title, from, to);
    }
}
