/*
 * Selection listener that reads the connection selected in the controller's view at click time and
 * passes it to the app window's connect.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowConnectAdapter extends SelectionAdapter {
    final MainController owner;

    AppWindowConnectAdapter(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.connect(owner.view.getSelectedConnection());
    }
}
