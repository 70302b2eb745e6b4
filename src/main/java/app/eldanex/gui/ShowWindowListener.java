/*
 * Selection listener that calls restoreWindow on the owning controller's application window
 * whenever the widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowWindowListener extends SelectionAdapter {
    ShowWindowListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.restoreWindow();
    }

    final MainController owner;
}
