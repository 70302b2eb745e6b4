/*
 * Represents a table selection as one column index plus an ordered list of row indices, and
 * converts it to and from a ColumnSpec through a ViewerHandle. Instances never change; the
 * with-methods and factories build new ones. fromData turns the spec's owner and column items into
 * viewer indices, and toData turns the stored indices back into viewer items. A column index of -1
 * stands for no column.
 */
package t3.utils.docsview.tableview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import app.utils.pagedtable.ColumnDefinition;
import app.utils.pagedtable.ColumnSpec;
import app.utils.pagedtable.ViewerHandle;

/*
 * immutable source selection with convenience conversions
 */
public class DataSourceSelection {
    public DataSourceSelection(Collection<Integer> rowIndices, int columnIndex) {
        // Copying here means later changes to the caller's collection cannot alter this selection;
        // Guava's copyOf rejects null elements.
        this.rowIndices = ImmutableList.copyOf(rowIndices);
        this.columnIndex = columnIndex;
    }
    private final ImmutableList<Integer>rowIndices;
    private final int columnIndex;
    public int getColumnIndex() {
        return columnIndex;
    }
    public List<Integer>getRowIndices() {
        // Callers get a fresh mutable list, so editing it leaves this selection untouched.
        return Lists.newArrayList(rowIndices);
    }
    @Override
    public String toString() {
        return "DataSourceSelection{" +
            "rowIndices=" + rowIndices +
            ", columnIndex=" + columnIndex +
            '}';
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataSourceSelection that = (DataSourceSelection) o;

        // List equality compares order too, so rows [1, 2] and [2, 1] give unequal selections.
        if (!Objects.equals(rowIndices, that.rowIndices))
            return false;
        return columnIndex == that.columnIndex;
    }
    @Override
    public int hashCode() {
        int result = rowIndices.hashCode();
        // For example, empty() has an empty-list hash of 1 and column -1, giving 31 * 1 - 1 = 30.
        result = 31 * result + columnIndex;
        return result;
    }

    public DataSourceSelection withColumnIndex(int columnIndex) {
        return new DataSourceSelection(rowIndices, columnIndex);
    }
    public DataSourceSelection withRowIndices(Collection<Integer> rowIndices) {
        return new DataSourceSelection(rowIndices, columnIndex);
    }
    public static DataSourceSelection empty() {
        // -1 is the same no-column value that fromData uses when the spec has no owner.
        return new DataSourceSelection(Lists.newArrayList(), -1);
    }
    public static DataSourceSelection fromData(ViewerHandle viewerHandle,
                                               ColumnSpec selectionSpec) {
        // An absent owner gives -1 without calling the viewer.
        int columnIndex = selectionSpec.getOptionalOwner().map(viewerHandle::indexOfItem).orElse(-1);
        List<Integer> rowIndices = ((List<?>) selectionSpec
            .copyColumns())
            .stream()
            .map(viewerHandle::indexOf)
            .filter(index -> index >= 0)
            .collect(Collectors.toList());
        return new DataSourceSelection(rowIndices, columnIndex);
    }
    public ColumnSpec toData(ViewerHandle viewerHandle) {
        ColumnDefinition column = (ColumnDefinition) viewerHandle
            .getItemAt(getColumnIndex())
            .orElse(null);
        List items = getRowIndices()
            .stream()
            .map(index -> viewerHandle.getItemByRow(index).orElse(null))
            .filter(item -> item != null)
            .collect(Collectors.toList());
        return new ColumnSpec(items, column);
    }
    public static DataSourceSelection ofCell(int rowIndex, int columnIndex) {
        return new DataSourceSelection(Lists.newArrayList(rowIndex), columnIndex);
    }
}
