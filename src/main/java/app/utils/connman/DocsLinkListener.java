package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the documentation link of the DNS seedlist panel in the browser. For an SWT Link, e.text
 * is the href of the clicked anchor.
 */
class DocsLinkListener extends SelectionAdapter {

    final ConnectionDialog dialog;

    DocsLinkListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(e.text);
    }
}
