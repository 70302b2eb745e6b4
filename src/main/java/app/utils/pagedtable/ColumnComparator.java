/*
 * Adapts the owning viewer's comparator field to JFace sorting, passing each element pair to
 * owner.comparator unchanged.
 */
package app.utils.pagedtable;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class ColumnComparator extends ViewerComparator {
    final TableColumnViewer owner;
    ColumnComparator(TableColumnViewer viewer) {
        owner = viewer;
    }
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        return owner.comparator.compare(e1, e2);
    }
}
