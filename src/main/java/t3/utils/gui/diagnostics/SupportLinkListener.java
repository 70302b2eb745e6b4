/*
 * When the support link is clicked, builds the support-request address with Uri, tagged with this
 * dialog as source, "link" as medium and "contact-support" as content, and hands it to
 * Program.launch to open in the system's default handler.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.web.Uri;

class SupportLinkListener extends SelectionAdapter {
    final ConnectivityFailureDialog owner;

    SupportLinkListener(ConnectivityFailureDialog parent) {
        this.owner = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        Program.launch(Uri.builder()
                .source("connectivity-failure-dialog")
                .medium("link")
                .content("contact-support")
                .build());
    }
}
