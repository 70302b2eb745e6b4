/*
 * Link listener that calls ConnectionActions.onSwitch on selection; the event itself is not
 * inspected.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoticeLinkListener extends SelectionAdapter {
    final ConnectionActions actions;
    final ConnectionInfoPanel panel;

    NoticeLinkListener(ConnectionInfoPanel panel, ConnectionActions actions) {
        this.panel = panel;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actions.onSwitch();
    }
}
