package t3.veltavio.connection;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

/**
 * The SQL connection dialog's Test Connection button: connects in the background with the
 * settings as entered, lists the tables and says whether it worked. While the test runs the
 * buttons are disabled; the connection manager keeps the test so that Cancel can stop it.
 */
class TestConnectionListener extends SelectionAdapter {
    final SqlConnectionDialog dialog;

    TestConnectionListener(SqlConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.saveFields(false);
        SqlConnectionInfo settings = new SqlConnectionInfo(dialog.connection);
        dialog.setButtonsEnabled(false);
        dialog.connectionManager.setTest(CompletableFuture.runAsync(() -> {
            try (SqlConnection connection = SqlConnection.connect(settings)) {
                int count = connection.getTableNames().size();
                SwtUtils.runLaterIfAlive(dialog.getShell(), () -> {
                    dialog.setButtonsEnabled(true);
                    DialogUtils.showInfo(dialog.getShell(), "Test Connection",
                            "Connected to " + settings.describe(true) + " (" + count + " tables).");
                });
            } catch (Exception ex) {
                Logger.info(ex, "Test Connection: could not connect to {}", settings.describe(true));
                SwtUtils.runLaterIfAlive(dialog.getShell(), () -> {
                    dialog.setButtonsEnabled(true);
                    DialogUtils.showError(dialog.getShell(), "Test Connection",
                            "Could not connect to " + settings.describe(true), ex);
                });
            }
        }));
    }
}
