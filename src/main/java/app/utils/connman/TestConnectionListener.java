package app.utils.connman;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

/**
 * The connection dialog's Test Connection button: connects in the background with the settings as
 * entered, lists the databases and says whether it worked. While the test runs the buttons are
 * disabled and Cancel stops it (through the dialog's connection store).
 */
class TestConnectionListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    TestConnectionListener(ConnectionDialog dialog) {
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
                int count = connection.getDatabaseNames().size();
                SwtUtils.runLaterIfAlive(dialog.getShell(), () -> {
                    dialog.updateButtonState(true);
                    DialogUtils.showInfo(dialog.getShell(), "Test Connection",
                            "Connected to " + config.getDisplayName() + " (" + count + " databases).");
                });
            } catch (RuntimeException ex) {
                Logger.info(ex, "Test connection to {} failed", config.getDisplayName());
                SwtUtils.runLaterIfAlive(dialog.getShell(), () -> {
                    dialog.updateButtonState(true);
                    DialogUtils.showError(dialog.getShell(), "Test Connection",
                            "Could not connect to " + config.getDisplayName(), ex);
                });
            } finally {
                connection.close();
            }
        }));
    }
}
