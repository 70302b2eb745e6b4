package app.utils.connman;


import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the custom proxy fields only while the custom proxy option is chosen.
 */
class ProxyDefaultListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    ProxyDefaultListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.updateProxyControls();
    }
}
