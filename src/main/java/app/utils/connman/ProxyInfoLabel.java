package app.utils.connman;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Info icon next to the custom proxy note of the connection dialog.
 */
class ProxyInfoLabel extends Label {

    final ConnectionDialog dialog;

    ProxyInfoLabel(ConnectionDialog dialog, Composite parent, int style) {
        super(parent, style);
        this.dialog = dialog;
    }

    @Override
    protected void checkSubclass() {
        // Label is subclassed only to keep a reference to the dialog.
    }
}
