/*
 * A JFace viewer comparator that applies one column comparator to two rows and negates its result
 * when the history table sorts downward, so the same comparator serves both directions.
 */
package app.history.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Sorts the history rows with the column's comparator, in the table's sort direction.
 */
class SortComparator extends ViewerComparator {

    final CollectionHistoryTab owner;
    final Comparator comparator;

    SortComparator(CollectionHistoryTab owner, Comparator comparator) {
        this.owner = owner;
        this.comparator = comparator;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        int result = comparator.compare(e1, e2);
        // The direction is read on every comparison; any direction but SWT.DOWN, including none,
        // keeps the comparator's order, so a result of 3 becomes -3 only when sorting down.
        return owner.historyTable.getSortDirection() == SWT.DOWN ? -result : result;
    }
}
