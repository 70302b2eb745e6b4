/*
 * Opens the application's help link with the system's default handler, through SWT Program.launch,
 * when the control is selected.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;

class LaunchUrlListener extends SelectionAdapter {
    final FontOptionsPanel owner;

    LaunchUrlListener(FontOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(ApplicationLinks.HELP.getUrl());
    }
}
