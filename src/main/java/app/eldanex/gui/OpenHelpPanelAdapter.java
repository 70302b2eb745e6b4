/*
 * Selection listener that calls openHelpPanel on its ConnectionTree owner whenever the attached
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenHelpPanelAdapter extends SelectionAdapter {
    final ConnectionTree owner;

    OpenHelpPanelAdapter(ConnectionTree owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openHelpPanel();
    }
}
