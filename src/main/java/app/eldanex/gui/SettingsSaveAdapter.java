/*
 * Selection listener that fetches the settings from the controller's app window on each selection
 * and calls their save.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingsSaveAdapter extends SelectionAdapter {
    final MainController owner;

    SettingsSaveAdapter(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getSettings().save();
    }
}
