/*
 * On a click, runs the owner's refresh hook and opens the query in IntelliShell, but only while
 * the combo shows MongoDB Shell; otherwise the click does nothing more.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IntelliShellListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    IntelliShellListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.refreshCode();
        if (owner.isMongoShellSelected()) {
            owner.openInIntelliShell();
        }
    }
}
