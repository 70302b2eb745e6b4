package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Kerberos service, realm and KDC fields only while the defaults are overridden.
 */
class KerberosOverrideListener extends SelectionAdapter {
    final AuthenticationPanel owner;

    KerberosOverrideListener(AuthenticationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setServiceFieldsVisible(owner.overrideDefaultsCheck.getSelection());
    }
}
