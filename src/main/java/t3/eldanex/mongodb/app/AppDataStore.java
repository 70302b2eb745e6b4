package t3.eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

/**
 * Opens saved connections for the main window: the sharing tree's own resources and the
 * toolbar's recent connections are opened through here.
 */
public class AppDataStore {

    private final AppWindow appWindow;

    public AppDataStore(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    /**
     * Opens the connection in the background (saving it first when it is not among the saved
     * connections) and shows it in the connection tree once it is open.
     *
     * @param interactive whether a failure is shown to the user (otherwise it is only logged)
     * @param action where the user opened the connection from
     */
    public void openConnection(Connection2 connection, boolean interactive, ConnectionAction action) {
        Logger.info("Opening {} ({})", connection.getDisplayName(), action);
        ConnectionManager manager = appWindow.getConnectionManager();
        manager.connect(connection, appWindow.getShell(), (config, open) -> SwtUtils.runOnUi(() -> {
            if (open == null) {
                Logger.warn("Could not connect to {}", config.getDisplayName());
                if (interactive)
                    DialogUtils.showError(appWindow.getShell(), "Connection failed",
                            "Could not connect to " + config.getDisplayName());
                return;
            }
            appWindow.reloadConnections();
        }));
    }
}
