package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler tied to an AuthenticationPanel; it reads only the panel's sslPanelSupplier.
 */
class EmptySelectionListener extends SelectionAdapter {
    final AuthenticationPanel owner;

    EmptySelectionListener(AuthenticationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (this.owner.sslPanelSupplier != null) {
        }
    }
}
