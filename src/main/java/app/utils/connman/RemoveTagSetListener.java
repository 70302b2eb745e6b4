/*
 * Deletes the tag sets selected in the given viewer from the given list of tags, then redraws the
 * viewer.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected read preference tag sets.
 */
class RemoveTagSetListener extends SelectionAdapter {
    final ConnectionDialog dialog;
    final ListViewer viewer;
    /**
     * A raw list shared with the caller and changed in place; the removal shows only if this is
     * the list the viewer displays.
     */
    final List tags;

    RemoveTagSetListener(ConnectionDialog dialog, ListViewer viewer, List tags) {
        this.dialog = dialog;
        this.viewer = viewer;
        this.tags = tags;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        // With nothing selected the list and the viewer are left untouched.
        if (!selection.isEmpty()) {
            tags.removeAll(selection.toList());
            viewer.refresh();
        }
    }
}
