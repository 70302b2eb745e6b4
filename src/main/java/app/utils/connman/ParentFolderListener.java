/*
 * Calls the manager dialog's getParentFolder on each selection and does nothing with any value it
 * returns.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParentFolderListener extends SelectionAdapter {
    final ConnectionManagerDialog manager;

    ParentFolderListener(ConnectionManagerDialog manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.manager.getParentFolder();
    }
}
