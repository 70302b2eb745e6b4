/*
 * Sorts a JFace table from its column headers. The constructor adds a ColumnSelectionAdapter to
 * each column present at that moment and installs a SortComparator. toggleSort sets the SWT
 * table's sort column and direction and then refreshes, and that refresh calls compareRows for
 * each pair. The sort state lives only in the Table widget, while ColumnSortModel decides which
 * columns can sort and how two rows compare. Columns added after construction get no listener.
 */
package app.utils.pagedtable;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.widgets.SwtUtils;

/** Manages column sort properties. */
public class TableSortController {
    private final TableViewer viewer;
    private final ColumnSortModel sortModel;

    public TableSortController(TableViewer viewer, ColumnSortModel sortModel) {
        this.viewer = viewer;
        this.sortModel = sortModel;
        attachColumnListeners(viewer);
        // Installed after the listeners; from here on every viewer refresh orders rows through
        // compareRows.
        viewer.setComparator(new SortComparator(this));
    }

    private void attachColumnListeners(TableViewer viewer) {
        for (TableColumn column : viewer.getTable().getColumns()) {
            column.addSelectionListener(new ColumnSelectionAdapter(this));
        }
    }

    private Integer getColumnIndex(TableColumn column) {
        if (column == null) {
            return null;
        }
        // The result is the column's position in its parent's current column array, or -1 if it is
        // absent; it is null only for a null column, which compareRows treats as unsorted.
        return Arrays.asList(column.getParent().getColumns()).indexOf(column);
    }

    final void toggleSort(TableColumn selectedColumn) {
        Table table = selectedColumn.getParent();
        // A column the model rejects clears the sort column, so compareRows returns 0 for every
        // pair and the refresh keeps the content order.
        if (!sortModel.isSortable(getColumnIndex(selectedColumn))) {
            table.setSortColumn(null);
        }
        else if (selectedColumn.equals(table.getSortColumn())) {
            // Same column clicked again: the current direction is normalised, inverted by SwtUtils
            // and written back, so UP becomes DOWN and DOWN becomes UP.
            int direction = SwtUtils.toSortDirection(table.getSortDirection());
            table.setSortDirection(SwtUtils.toSortDirection(SwtUtils.invertSortDirection(direction)));
        } else {
            // A newly chosen sortable column always starts at SWT.UP.
            table.setSortColumn(selectedColumn);
            table.setSortDirection(SwtUtils.toSortDirection(SWT.UP));
        }
        // Preserve checked state.
        Map<Object, Boolean> checked = Arrays.stream(table.getItems()).collect(
                Collectors.toMap(TableItem::getData, TableItem::getChecked));
        // Sort - calls back into this.compareRows().
        viewer.refresh();
        // Restore checked state.
        for (TableItem item : table.getItems()) {
            // Rows are matched by item data, so each row needs distinct data, because
            // Collectors.toMap throws IllegalStateException on a duplicate key; rows not seen
            // before the refresh come back unchecked.
            item.setChecked(checked.getOrDefault(item.getData(), false));
        }
    }

    /**
     * Reads the sort column and direction from the table on every call, so no sort state is cached
     * in this class.
     */
    final int compareRows(Object e1, Object e2) {
        Table table = viewer.getTable();
        Integer columnIndex = getColumnIndex(table.getSortColumn());
        if (columnIndex == null) {
            return 0;
        }
        // SWT.DOWN negates the model's comparison to reverse the order; any other direction, such
        // as SWT.NONE, returns 0 and leaves the rows unordered.
        switch (SwtUtils.toSortDirection(table.getSortDirection())) {
            case SWT.DOWN:
                return -sortModel.compare(columnIndex, e1, e2);
            case SWT.UP:
                return sortModel.compare(columnIndex, e1, e2);
            default:
                return 0;
        }
    }
}
