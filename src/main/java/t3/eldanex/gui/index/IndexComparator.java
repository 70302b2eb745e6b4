/*
 * Orders the index tree's rows by the tree's current sort column and direction. Both are read from
 * the owner's indexTree at each comparison, so this comparator needs no update when the sort
 * changes. Columns are matched by identity against the held columns, and any other column,
 * including the name column, sorts by name.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.gui.index.model.IndexInfo;

/**
 * Sorts the index rows by the tree's sort column, in its sort direction. Key rows keep their
 * order.
 */
class IndexComparator extends ViewerComparator {
    final IndexManagerTab owner;
    final TreeColumn nameColumn;
    final TreeColumn typeColumn;
    final TreeColumn propertiesColumn;
    final TreeColumn sizeColumn;
    final TreeColumn usageColumn;

    IndexComparator(IndexManagerTab owner, TreeColumn nameColumn, TreeColumn typeColumn, TreeColumn propertiesColumn,
                    TreeColumn sizeColumn, TreeColumn usageColumn) {
        this.owner = owner;
        this.nameColumn = nameColumn;
        this.typeColumn = typeColumn;
        this.propertiesColumn = propertiesColumn;
        this.sizeColumn = sizeColumn;
        this.usageColumn = usageColumn;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // With no sort column, every pair compares equal and the viewer's order stands.
        TreeColumn column = owner.indexTree.getSortColumn();
        if (column == null || !(e1 instanceof IndexInfo) || !(e2 instanceof IndexInfo)) {
            return 0;
        }
        IndexInfo a = (IndexInfo) e1;
        IndexInfo b = (IndexInfo) e2;
        int result;
        if (column == sizeColumn) {
            // Sizes compare as doubles, so Integer and Long sizes mix freely: 4096 against 8192L
            // gives a negative result.
            result = Double.compare(a.getSize().doubleValue(), b.getSize().doubleValue());
        } else if (column == typeColumn) {
            result = a.getType().compareToIgnoreCase(b.getType());
        } else if (column == propertiesColumn) {
            result = a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
        } else if (column == usageColumn) {
            result = a.getUsage().compareToIgnoreCase(b.getUsage());
        } else {
            // String.valueOf turns a null name into the text "null", so an unnamed index sorts by
            // that text instead of throwing.
            result = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        }
        // SWT.DOWN negates the result: sizes 10 and 20 give a negative value ascending and a
        // positive one descending.
        return owner.indexTree.getSortDirection() == SWT.DOWN ? -result : result;
    }
}
