/*
 * Selection listener that passes the URL of its ApplicationLinks value to SWT's Program.launch,
 * which opens it with the program the system associates with it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;

class LaunchLinkAdapter extends SelectionAdapter {
    final ApplicationLinks link;
    final MainController owner;

    LaunchLinkAdapter(MainController owner, ApplicationLinks link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(link.url());
    }
}
