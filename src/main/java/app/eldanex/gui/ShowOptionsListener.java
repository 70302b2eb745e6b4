/*
 * Selection listener that calls showOptions on the owning controller's application window whenever
 * the widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOptionsListener extends SelectionAdapter {
    ShowOptionsListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.showOptions();
    }

    final MainController owner;
}
