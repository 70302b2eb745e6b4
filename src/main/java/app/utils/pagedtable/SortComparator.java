/*
 * Hooks TableSortController into JFace sorting: each element pair the viewer compares is ordered
 * by the controller's compareRows.
 */
package app.utils.pagedtable;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class SortComparator extends ViewerComparator {
    final TableSortController controller;
    SortComparator(TableSortController controller) {
        this.controller = controller;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        return controller.compareRows(e1, e2);
    }
}
