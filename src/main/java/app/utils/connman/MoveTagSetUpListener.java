/*
 * Moves the tag set selected in the list viewer one place earlier in the list it shows, then
 * redraws the viewer; a selection that is not a TagSet, or is already first, changes nothing.
 */
package app.utils.connman;

import com.mongodb.TagSet;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected tag set one place up in the backing list.
 */
class MoveTagSetUpListener extends SelectionAdapter {
    final ConnectionDialog dialog;
    final ListViewer viewer;
    final List list;

    MoveTagSetUpListener(ConnectionDialog dialog, ListViewer viewer, List list) {
        this.dialog = dialog;
        this.viewer = viewer;
        this.list = list;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (selected instanceof TagSet) {
            // A selection not found in the list gives -1, which the check below also skips.
            int index = list.indexOf(selected);
            // The first item stays where it is.
            if (index > 0) {
                // For example, index 2 trades places with index 1.
                Collections.swap(list, index, index - 1);
                // The swap changes the list in place, so the viewer re-reads it to show the new
                // order.
                viewer.refresh();
            }
        }
    }
}
