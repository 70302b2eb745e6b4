package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;

/**
 * Opens the vendor's web site, whose address the About page shows as the link text.
 */
class AboutLinkListener extends SelectionAdapter {
    final AboutDialog dialog;

    AboutLinkListener(AboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(ApplicationLinks.links.getUrl());
    }
}
