/*
 * Passes the hosts list's selection to the connection dialog for editing, only when exactly one
 * sharded cluster host is selected.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the one selected host of a sharded cluster.
 */
class EditHostListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    EditHostListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) dialog.hostsViewer.getSelection();
        // With no host or several hosts selected nothing happens, so editHost is only called with
        // a single element.
        if (selection.size() == 1) {
            dialog.editHost(selection);
        }
    }
}
