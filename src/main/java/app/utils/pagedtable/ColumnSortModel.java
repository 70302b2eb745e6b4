package app.utils.pagedtable;

/**
 * Which columns of a table can be sorted and how two rows compare by one column.
 */
public interface ColumnSortModel {
    boolean isSortable(int columnIndex);

    /**
     * @return the ascending order of the two row elements by the column
     */
    int compare(int columnIndex, Object e1, Object e2);
}
