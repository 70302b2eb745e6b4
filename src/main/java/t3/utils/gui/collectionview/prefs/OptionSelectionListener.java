package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the domain field and its check while single sign-on is selected.
 */
class OptionSelectionListener extends SelectionAdapter {
    final ProxySettingsPage owner;

    OptionSelectionListener(ProxySettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateSsoFieldsEnabled();
    }
}
