/*
 * Selection listener that closes the app window held by its MainController owner whenever the
 * attached widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowCloseAdapter extends SelectionAdapter {
    final MainController owner;

    AppWindowCloseAdapter(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.close();
    }
}
