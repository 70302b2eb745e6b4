/*
 * Copies the checkbox state into the shared application preferences on each click and saves them
 * at once, so the choice persists without a separate save.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.preferences.AppPreferences;

class ShowOptionListener extends SelectionAdapter {
    final Button checkbox;
    final ConnectionPicker owner;

    ShowOptionListener(ConnectionPicker owner, Button checkbox) {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        AppPreferences.getInstance().setShowOption(this.checkbox.getSelection());
        AppPreferences.getInstance().save();
    }
}
