package t3.veltavio.model;

import java.util.List;

/**
 * One row read from SQL: its cells in the order of the result's columns, with the columns' names.
 */
public class Row {

    private final List<String> columnNames;
    private final Cell[] values;

    public Row(List<String> columnNames, Cell[] values) {
        this.columnNames = columnNames;
        this.values = values;
    }

    public Cell[] getValues() {
        return values;
    }

    public String getColumnName(int index) {
        return columnNames.get(index);
    }

    /**
     * The cell of the named column; null when the row has no such column.
     */
    public Cell getCell(String columnName) {
        int index = columnNames.indexOf(columnName);
        return index < 0 ? null : values[index];
    }
}
