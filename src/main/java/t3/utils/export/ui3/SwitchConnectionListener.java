/*
 * Selection listener for the switch link of a ConnectionInfoPanel; each selection calls onSwitch
 * on the panel's ConnectionActions, ignoring the event details.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SwitchConnectionListener extends SelectionAdapter {
    final ConnectionActions actions;
    final ConnectionInfoPanel panel;

    SwitchConnectionListener(ConnectionInfoPanel panel, ConnectionActions actions) {
        this.panel = panel;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actions.onSwitch();
    }
}
