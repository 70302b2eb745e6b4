package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * Link to Kerberos and LDAP authentication for a licence that lacks them.
 */
class ComparePresenter extends SelectionAdapter {
    final AuthenticationPanel owner;

    ComparePresenter(AuthenticationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Without the licence for Kerberos and LDAP this shows what the upgrade brings.
        AppInfo.checkFeature(owner.getShell(), Feature.KERBEROS_AND_LDAP_AUTH);
    }
}
