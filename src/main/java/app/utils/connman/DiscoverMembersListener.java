package app.utils.connman;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

/**
 * The replica set panel's Discover button: connects to the members entered so far and replaces
 * them with the members and replica set name that the server reports.
 */
class DiscoverMembersListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    DiscoverMembersListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            dialog.storeFieldValues();
        } catch (Exception ex) {
            dialog.showError(ex);
            return;
        }
        Connection2 config = dialog.buildConnection();
        dialog.updateButtonState(false);
        dialog.connectionStore.setTask(CompletableFuture.runAsync(() -> {
            Connection3 connection = new Connection3(config);
            try {
                connection.getDatabaseNames();
                SwtUtils.runLaterIfAlive(dialog.getShell(), () -> {
                    dialog.setMembersFrom(connection);
                    dialog.setServerFrom(connection);
                    dialog.updateButtonState(true);
                    connection.close();
                });
            } catch (RuntimeException ex) {
                connection.close();
                Logger.info(ex, "Could not discover the members of {}", config.getDisplayName());
                SwtUtils.runLaterIfAlive(dialog.getShell(), () -> {
                    dialog.updateButtonState(true);
                    DialogUtils.showError(dialog.getShell(), "Discover Members",
                            "Could not connect to " + config.getDisplayName(), ex);
                });
            }
        }));
    }
}
