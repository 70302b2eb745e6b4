package app.history.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.sharing.cache.FolderCache;

/**
 * Collection History switched on or off in the preferences: finds the open Collection History
 * tabs, closes them when history is turned off, and logs both switches.
 */
public final class TelemetryHelper {

    private TelemetryHelper() {
    }

    /**
     * The Collection History tabs open in any window; call on the UI thread.
     */
    public static List<CollectionHistoryTab> getOpenHistoryTabs() {
        List<CollectionHistoryTab> tabs = new ArrayList<>();
        Display display = Display.getCurrent();
        if (display != null) {
            for (Shell shell : display.getShells()) {
                collect(shell, tabs);
            }
        }
        return tabs;
    }

    private static void collect(Control control, List<CollectionHistoryTab> tabs) {
        if (control instanceof CollectionHistoryTab) {
            tabs.add((CollectionHistoryTab) control);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, tabs);
            }
        }
    }

    /** History was turned off: the open history tabs close. */
    public static void onHistoryDisabled() {
        Logger.info("Collection History disabled in the preferences");
        for (CollectionHistoryTab tab : getOpenHistoryTabs()) {
            if (tab.getParent() instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) tab.getParent()).getItems()) {
                    if (item.getControl() == tab) {
                        item.dispose();
                    }
                }
            }
            if (!tab.isDisposed()) {
                tab.dispose();
            }
        }
    }

    /** History was turned on. */
    public static void onHistoryEnabled() {
        Logger.info("Collection History enabled in the preferences");
    }

    /**
     * Whether the saved connection lies in a shared folder (at any depth); history is not kept
     * for shared connections.
     */
    public static boolean isShared(UUID connectionId) {
        ConnectionManager manager = ConnectionManager.getInstance();
        Connection2 config = connectionId == null ? null : manager.getConnection(connectionId);
        while (config != null && config.getParentId() != null) {
            if (FolderCache.INSTANCE.getSharedFolder(config.getParentId()) != null) {
                return true;
            }
            config = manager.getConnection(config.getParentId());
        }
        return false;
    }
}
