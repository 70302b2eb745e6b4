/*
 * Selection listener that fetches the settings from the controller's app window on each selection
 * and calls their show.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingsPanelAdapter extends SelectionAdapter {
    final MainController owner;

    SettingsPanelAdapter(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getSettings().show();
    }
}
