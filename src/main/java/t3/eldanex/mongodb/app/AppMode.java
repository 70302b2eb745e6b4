package t3.eldanex.mongodb.app;

import app.eldanex.gui.AppWindow;

/**
 * The mode the application runs in. In fallback mode the main window is not up (for example when
 * the start failed on the network), so only the network settings can be offered.
 */
public final class AppMode {

    private AppMode() {
    }

    /**
     * @return true while there is no main window to host the full preferences dialog
     */
    public static boolean isFallbackMode() {
        return AppWindow.getInstance() == null;
    }
}
