/*
 * Moves the selected tag set one place down in the backing list and refreshes the list viewer; a
 * selection that is not a tag set is ignored.
 */
package app.utils.connman;

import com.mongodb.TagSet;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TagSetMoveDownListener extends SelectionAdapter {
    final ListViewer viewer;
    final List list;
    final ConnectionDialog dialog;

    TagSetMoveDownListener(ConnectionDialog dialog, ListViewer viewer, List list) {
        this.dialog = dialog;
        this.viewer = viewer;
        this.list = list;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        StructuredSelection selection = (StructuredSelection) this.viewer.getSelection();
        Object selected = selection.getFirstElement();
        if ((selected instanceof TagSet)) {
            int index = this.list.indexOf(selected);
            // The last element has no successor and stays put. For example, in [a, b, c] moving b
            // swaps indexes 1 and 2 to give [a, c, b], while c sits at index 2, which equals size
            // - 1, so it is left alone.
            if (index < this.list.size() - 1) {
                Collections.swap(this.list, index, index + 1);
                this.viewer.refresh();
            }
        }
    }
}
