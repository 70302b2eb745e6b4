/*
 * Selection listener that asks the owning controller's application window to apply its window
 * action to the controller's current control.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyWindowListener extends SelectionAdapter {
    ApplyWindowListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.applyWindow(owner.control);
    }

    final MainController owner;
}
