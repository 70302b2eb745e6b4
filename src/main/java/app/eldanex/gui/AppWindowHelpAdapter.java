package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens help via the app window, like AppWindowActionAdapter, but for a ConnectionTree owner.
 */
class AppWindowHelpAdapter extends SelectionAdapter {
    final ConnectionTree owner;

    AppWindowHelpAdapter(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openHelp();
    }
}
