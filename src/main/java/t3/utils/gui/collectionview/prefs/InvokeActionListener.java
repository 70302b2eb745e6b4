package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tests the connection to the license service with the settings entered.
 */
class InvokeActionListener extends SelectionAdapter {
    final ProxySettingsPage owner;

    InvokeActionListener(ProxySettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.testConnectivity();
    }
}
