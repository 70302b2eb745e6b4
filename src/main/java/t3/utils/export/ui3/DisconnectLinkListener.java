/*
 * Selection listener that forwards each selection to the onDisconnect callback of the given
 * TreeActions, ignoring the event details.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectLinkListener extends SelectionAdapter {
    final TreeActions actions;
    final ConnectionPanel panel;

    DisconnectLinkListener(ConnectionPanel panel, TreeActions actions) {
        this.panel = panel;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actions.onDisconnect();
    }
}
