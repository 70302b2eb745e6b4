/*
 * Selection listener that calls navigate on the owning connection tree's application window,
 * whatever the event carries.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NavigateWindowListener extends SelectionAdapter {
    NavigateWindowListener(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.navigate();
    }

    final ConnectionTree owner;
}
