package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import t3.utils.gui.dialogs.AboutDialog;

/**
 * Opens the About box, with this version, on the shell of the owner's control.
 */
class AboutDialogListener extends SelectionAdapter {
    AboutDialogListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new AboutDialog(owner.control.getShell(), AppInfo.getInstance().getVersion()).open();
    }

    final MainController owner;
}
