package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens help via the app window, like AppWindowActionAdapter, but for a MainController2 owner.
 */
class AppWindowHelpAdapter extends SelectionAdapter {
    final MainController2 owner;

    AppWindowHelpAdapter(MainController2 owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openHelp();
    }
}
