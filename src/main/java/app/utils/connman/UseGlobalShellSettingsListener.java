package app.utils.connman;


import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The IntelliShell settings of the connection are editable only while the global settings are not used.
 */
class UseGlobalShellSettingsListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    UseGlobalShellSettingsListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.shellPanel.setEnabled(!dialog.useGlobalShellSettingsButton.getSelection());
    }
}
