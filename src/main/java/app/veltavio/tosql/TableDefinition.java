package app.veltavio.tosql;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A table to create in a SQL database: its columns in order, its primary key and its foreign keys.
 */
public class TableDefinition {

    private final String name;
    private final List<SqlColumn> columns = new ArrayList<>();
    private String primaryKey;

    public TableDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SqlColumn> getColumns() {
        return columns;
    }

    public SqlColumn addColumn(String columnName, SqlType type) {
        SqlColumn column = new SqlColumn(columnName, type);
        columns.add(column);
        return column;
    }

    /**
     * Adds a column whose values refer to a column of another table, under the constraint name.
     */
    public SqlColumn addForeignKeyColumn(String columnName, SqlType type, String referencedTable, String referencedColumn, String constraintName) {
        SqlColumn column = addColumn(columnName, type);
        column.setReference(referencedTable, referencedColumn, constraintName);
        return column;
    }

    public Optional<SqlColumn> findColumn(String columnName) {
        return columns.stream().filter(c -> c.getName().equals(columnName)).findFirst();
    }

    public boolean hasColumn(String columnName) {
        return findColumn(columnName).isPresent();
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String columnName) {
        this.primaryKey = columnName;
    }
}
