/*
 * Menu selection listener that forwards each selection to the onSwitch callback of the given
 * TreeActions, ignoring the event details.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectMenuListener extends SelectionAdapter {
    final TreeActions actions;
    final ConnectionPanel panel;

    ConnectMenuListener(ConnectionPanel panel, TreeActions actions) {
        this.panel = panel;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actions.onSwitch();
    }
}
