/*
 * Opens the security checklist page, linked from the weak-authentication warning, in the system's
 * default program each time the link is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the MongoDB security checklist linked from the warning about weak authentication.
 */
class SecurityLinkListener extends SelectionAdapter {
    static final String SECURITY_CHECKLIST_URL = "https://www.mongodb.com/docs/manual/administration/security-checklist/";

    final AuthenticationPanel owner;

    SecurityLinkListener(AuthenticationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Program.launch passes the address to the operating system, so the page opens outside the
        // application.
        Program.launch(SECURITY_CHECKLIST_URL);
    }
}
