/*
 * Radio buttons report Selection when cleared as well as when ticked. Checking getSelection passes
 * only the newly ticked button to selectProxyMode.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Makes the selected proxy mode radio the only one selected.
 */
class ToggleButtonListener extends SelectionAdapter {
    final ProxySettingsPage owner;
    final Button button;

    ToggleButtonListener(ProxySettingsPage owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (button.getSelection()) {
            owner.selectProxyMode(button);
        }
    }
}
