package t3.veltavio.model;

import java.util.List;
import java.util.Optional;

/**
 * The columns of a table in a SQL database, in the database's order.
 */
public class TableModel {

    private final List<ColumnModel> columns;

    public TableModel(List<ColumnModel> columns) {
        this.columns = columns;
    }

    public List<ColumnModel> getColumns() {
        return columns;
    }

    public Optional<ColumnModel> findColumn(String name) {
        return columns.stream().filter(c -> c.getName().equals(name)).findFirst();
    }
}
