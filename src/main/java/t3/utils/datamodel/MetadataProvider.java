package t3.utils.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import convert.veltavio.QualifiedColumn;
import t3.veltavio.connection.ForeignKey;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.model.ColumnModel;

/**
 * Reads from a SQL connection, and keeps, the columns of tables and queries and the foreign keys
 * of tables. A table or query that can't be read is remembered as unresolvable; asking for its
 * columns throws.
 */
public class MetadataProvider {

    private final SqlConnection connection;
    private final Map<QualifiedColumn, List<String>> tableColumns = new ConcurrentHashMap<>();
    private final Map<QualifiedColumn, List<ForeignKey>> foreignKeys = new ConcurrentHashMap<>();
    private final Map<String, List<String>> queryColumns = new ConcurrentHashMap<>();
    private final Map<Object, RuntimeException> failures = new ConcurrentHashMap<>();

    public MetadataProvider(SqlConnection connection) {
        this.connection = connection;
    }

    /**
     * The column names of a table or of a query's result; a placeholder has none.
     */
    public List<String> getColumns(Dataset source) {
        if (source instanceof TableDataset) {
            QualifiedColumn table = ((TableDataset) source).getQualifiedColumn();
            loadSchema(table);
            return columnsOf(table, tableColumns.get(table));
        } else if (source instanceof Query) {
            String sql = ((Query) source).getSql();
            loadQuerySchema(sql);
            return columnsOf(sql, queryColumns.get(sql));
        }
        return Collections.emptyList();
    }

    /**
     * The columns of a table with their types, as the connection reports them now; those of a
     * query's result or a placeholder by name only (no type).
     */
    public List<ColumnModel> listTables(Dataset source) {
        if (source instanceof TableDataset) {
            return connection.getTableModel(((TableDataset) source).getQualifiedColumn()).getColumns();
        }
        return getColumns(source).stream().map(name -> new ColumnModel(name, null)).collect(Collectors.toList());
    }

    private List<String> columnsOf(Object key, List<String> columns) {
        if (columns == null) {
            throw failures.get(key);
        }
        return columns;
    }

    /**
     * Forgets everything read so far, so that it is read from the connection again when asked for.
     */
    public void reload() {
        tableColumns.clear();
        foreignKeys.clear();
        queryColumns.clear();
        failures.clear();
    }

    public boolean isSchemaLoaded(QualifiedColumn table) {
        return tableColumns.containsKey(table) || failures.containsKey(table);
    }

    /**
     * Reads the table's columns unless they were read before.
     */
    public void loadSchema(QualifiedColumn table) {
        if (!isSchemaLoaded(table)) {
            try {
                tableColumns.put(table, connection.getTableModel(table).getColumns().stream()
                        .map(ColumnModel::getName).collect(Collectors.toList()));
            } catch (RuntimeException e) {
                failures.put(table, e);
            }
        }
    }

    public boolean isResolvable(QualifiedColumn table) {
        loadSchema(table);
        return tableColumns.containsKey(table);
    }

    public boolean hasForeignKeys(QualifiedColumn table) {
        return foreignKeys.containsKey(table);
    }

    /**
     * The foreign keys from and to the table; none for a table that can't be read.
     */
    public List<ForeignKey> getForeignKeys(QualifiedColumn table) {
        return foreignKeys.computeIfAbsent(table, t -> isResolvable(t) ? connection.getForeignKeys(t) : new ArrayList<>());
    }

    public boolean isQueryLoaded(String sql) {
        return queryColumns.containsKey(sql) || failures.containsKey(sql);
    }

    /**
     * Reads the columns of the query's result unless they were read before.
     */
    public void loadQuerySchema(String sql) {
        if (!isQueryLoaded(sql)) {
            try {
                queryColumns.put(sql, connection.getQueryColumns(sql));
            } catch (RuntimeException e) {
                failures.put(sql, e);
            }
        }
    }

    public boolean isQueryResolvable(String sql) {
        loadQuerySchema(sql);
        return queryColumns.containsKey(sql);
    }
}
