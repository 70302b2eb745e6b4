/*
 * Selection listener that asks the app window reached through its ConnectionTree owner to open the
 * command window on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowCommandAdapter extends SelectionAdapter {
    final ConnectionTree owner;

    AppWindowCommandAdapter(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openCommandWindow();
    }
}
