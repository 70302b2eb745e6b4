/*
 * Deletes every host selected in the hosts viewer from the dialog's host list, then redraws the
 * viewer.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected hosts of a sharded cluster.
 */
class RemoveHostListener extends SelectionAdapter {
    final ConnectionDialog dialog;

    RemoveHostListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) dialog.hostsViewer.getSelection();
        // An empty selection changes nothing and skips the refresh.
        if (!selection.isEmpty()) {
            // The viewer shows this list, so it must be refreshed before the removal shows.
            dialog.hosts.removeAll(selection.toList());
            dialog.hostsViewer.refresh();
        }
    }
}
