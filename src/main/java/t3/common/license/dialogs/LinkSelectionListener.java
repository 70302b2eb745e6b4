/*
 * Opens the URL behind an anchor clicked in the import dialog's legal text by passing the event's
 * text to openLink.
 */
package t3.common.license.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LinkSelectionListener extends SelectionAdapter {
    final LicenseImportDialog handler;

    LinkSelectionListener(LicenseImportDialog handler) {
        this.handler = handler;
    }
    public void widgetSelected(SelectionEvent e) {
        handler.openLink(e.text);
    }
}
