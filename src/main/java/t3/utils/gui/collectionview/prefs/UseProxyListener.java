/*
 * Enables or disables the proxy page's network fields to follow the use-proxy button.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UseProxyListener extends SelectionAdapter {
    final ProxySettingsPage owner;

    UseProxyListener(ProxySettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The button state is read after the click, so the fields match the new state.
        owner.setNetworkFieldsEnabled(owner.useProxyButton.getSelection());
    }
}
