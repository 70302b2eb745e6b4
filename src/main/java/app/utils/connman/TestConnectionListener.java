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

    /** The title of the messages that tell the outcome. */
    String getTitle() {
        return "Test Connection";
    }

    /**
     * Runs on the UI thread once the connection has listed its databases; the connection is closed
     * afterwards.
     */
    void onConnected(Connection2 config, OpenConnection connection, int databaseCount) {
        DialogUtils.showInfo(dialog.getShell(), getTitle(),
                "Connected to " + config.getDisplayName() + " (" + databaseCount + " databases).");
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
            OpenConnection connection = new OpenConnection(config);
            try {
                int count = connection.getDatabaseNames().size();
                e.display.asyncExec(() -> {
                    if (dialog.getShell() == null || dialog.getShell().isDisposed()) {
                        connection.close();
                        return;
                    }
                    dialog.updateButtonState(true);
                    try {
                        onConnected(config, connection, count);
                    } finally {
                        connection.close();
                    }
                });
            } catch (RuntimeException ex) {
                connection.close();
                Logger.info(ex, "{}: could not connect to {}", getTitle(), config.getDisplayName());
                SwtUtils.runLaterIfAlive(dialog.getShell(), () -> {
                    dialog.updateButtonState(true);
                    DialogUtils.showError(dialog.getShell(), getTitle(),
                            "Could not connect to " + config.getDisplayName(), ex);
                });
            }
        }));
    }
}
