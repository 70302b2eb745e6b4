/*
 * Opens the dialog's tag-set editor with null, meaning a new set, and the shared tag list, and
 * refreshes the list viewer only when the editor returns true.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a new read preference tag set at the end of the list.
 */
class AddTagSetListener extends SelectionAdapter {
    final ConnectionDialog dialog;
    final List tags;
    final ListViewer viewer;

    AddTagSetListener(ConnectionDialog dialog, List tags, ListViewer viewer) {
        this.dialog = dialog;
        this.tags = tags;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.editTagSet(null, tags)) {
            viewer.refresh();
        }
    }
}
