package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Checks the single sign-on domain entered against the license service.
 */
class CheckValidityListener extends SelectionAdapter {
    final ProxySettingsPage owner;

    CheckValidityListener(ProxySettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.checkSsoSetting();
    }
}
