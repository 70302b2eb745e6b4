package convert.veltavio;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import app.veltavio.tosql.SqlType;
import app.veltavio.tosql.SqlValue;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.schema.TableSchema;

/**
 * Reads the schema of one table of a SQL database from the JDBC metadata: its columns in order,
 * each with its column type, native type name and size, and its primary key.
 */
public final class SqlTableLookup {

    private final SqlConnection connection;
    private final String catalog;
    private final String schema;
    private final String table;

    private SqlTableLookup(SqlConnection connection, String catalog, String schema, String table) {
        this.connection = connection;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    /**
     * The table of that name; catalog and schema may be null where the database has none.
     */
    public static SqlTableLookup find(SqlConnection connection, String catalog, String schema, String table) {
        return new SqlTableLookup(connection, catalog, schema, table);
    }

    /**
     * Reads the table's columns and primary key.
     *
     * @throws IllegalStateException when the metadata can't be read or the table has no columns
     */
    public TableSchema loadSchema() {
        TableSchema result = new TableSchema(table);
        DatabaseMetaData meta = connection.getMetaData();
        try {
            try (ResultSet columns = meta.getColumns(catalog, schema, table, null)) {
                while (columns.next()) {
                    // The column's type, with the database's name of it as the text that the SQL
                    // import's column table shows.
                    result.addColumn(columns.getString("COLUMN_NAME"),
                            new SqlValue(sqlType(columns.getInt("DATA_TYPE"), columns.getString("TYPE_NAME")), columns.getString("TYPE_NAME")),
                            columns.getString("TYPE_NAME"), columns.getInt("COLUMN_SIZE"));
                }
            }
            if (result.getColumns().isEmpty()) {
                throw new IllegalStateException("Table " + table + " does not exist or has no columns");
            }
            List<String> primaryKey = new ArrayList<>();
            try (ResultSet keys = meta.getPrimaryKeys(catalog, schema, table)) {
                while (keys.next()) {
                    primaryKey.add(keys.getString("COLUMN_NAME"));
                }
            }
            result.setPrimaryKey(primaryKey);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return result;
    }

    /** The column type a JDBC type is read as; JSON columns by their type name. */
    private static SqlType sqlType(int jdbcType, String typeName) {
        if (typeName != null && typeName.toLowerCase().startsWith("json")) {
            return SqlType.JSON;
        }
        if (typeName != null && typeName.toUpperCase().endsWith(" UNSIGNED") && (jdbcType == Types.INTEGER || jdbcType == Types.BIGINT)) {
            // as the rows are read: INT UNSIGNED as a long, BIGINT UNSIGNED as a decimal
            return jdbcType == Types.INTEGER ? SqlType.INT64 : SqlType.DOUBLE;
        }
        switch (jdbcType) {
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return SqlType.BYTES;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIME_WITH_TIMEZONE:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return SqlType.TIMESTAMP;
        case Types.BIT:
        case Types.BOOLEAN:
            return SqlType.BOOL;
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return SqlType.DOUBLE;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return SqlType.INT32;
        case Types.BIGINT:
            return SqlType.INT64;
        default:
            return SqlType.TEXT;
        }
    }
}
