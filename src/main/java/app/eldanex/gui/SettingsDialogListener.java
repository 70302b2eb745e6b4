/*
 * Selection listener that opens the dialog handled by DialogLauncher, passing it the shell of the
 * owner's current control.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.diagnostics.DialogLauncher;

class SettingsDialogListener extends SelectionAdapter {
    SettingsDialogListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DialogLauncher.showDialog(owner.control.getShell());
    }

    final MainController owner;
}
