package app.utils.connman;


import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Lays out the proxy tab again when the custom proxy note is shown or hidden.
 */
class CustomProxyNoteListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    CustomProxyNoteListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The note row appears or disappears with the custom proxy option, so the tab is laid out again.
        dialog.proxyNoteLabel.getParent().layout(true, true);
    }
}
