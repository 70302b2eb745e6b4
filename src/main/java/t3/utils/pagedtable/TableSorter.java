package t3.utils.pagedtable;

/**
 * Sorts the rows of a table by the column the user clicked.
 */
public interface TableSorter {

    boolean isSortableColumn(int colIndex);

    /**
     * Compares two row elements by the given column, like a Comparator.
     */
    int compare(int colIndex, Object row1, Object row2);
}
