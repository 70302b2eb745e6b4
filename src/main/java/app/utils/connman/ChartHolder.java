package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the Kerberos service, realm and KDC fields only while the defaults are overridden.
 */
class ChartHolder extends SelectionAdapter {
    final AuthenticationPanel owner;

    ChartHolder(AuthenticationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setServiceFieldsVisible(owner.overrideDefaultsCheck.getSelection());
    }
}
