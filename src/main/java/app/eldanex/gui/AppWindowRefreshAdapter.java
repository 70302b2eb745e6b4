/*
 * Selection listener that calls refresh on the app window reached through its ConnectionTree owner
 * whenever the attached widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowRefreshAdapter extends SelectionAdapter {
    final ConnectionTree owner;

    AppWindowRefreshAdapter(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.refresh();
    }
}
