package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.preferences.AppPreferences;

/**
 * Opens the details of the last connectivity failure, with the settings entered, from where a
 * diagnostic report can be generated.
 */
class ViewDetailsListener extends SelectionAdapter {
    final ProxySettingsPage owner;

    ViewDetailsListener(ProxySettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppPreferences copy = AppPreferences.getInstance().copy();
        owner.saveSettingsCheck(copy);
        owner.showDetails(copy);
    }
}
