/*
 * Opens a JDBC connection from saved settings (driver properties, login, and a URL built per
 * database format) and wraps it for the rest of the program. Queries go through either a streaming
 * RowCursor or a prepared statement read fully into Row objects. Table, column, foreign key and
 * query-column lookups read the driver's DatabaseMetaData. Values from both query paths and the
 * column lookup pass through columnType, which maps the JDBC type code and type name to a
 * ColumnType. Each instance owns one java.sql.Connection, which close() shuts. The instance also
 * keeps one MappingContext in the system time zone, which is handed out to readers of its values.
 */
package t3.veltavio.connection;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import convert.veltavio.DatabaseException;
import convert.veltavio.QualifiedColumn;
import convert.veltavio.SqlCommand;
import convert.veltavio.SqlFormat;
import convert.veltavio.SqlFragment;
import app.utils.connman.model.ServerDescription;
import app.veltavio.tosql.SqlValue;
import t3.veltavio.db.RowCursor;
import t3.veltavio.jdbc.MappingContext;
import t3.veltavio.model.Cell;
import t3.veltavio.model.ColumnModel;
import t3.veltavio.model.Row;
import t3.veltavio.model.TableModel;
import t3.veltavio.schema.ColumnType;
import t3.veltavio.sql.Dialect;

/**
 * An open JDBC connection to the SQL database of saved connection settings. Statements that fail
 * throw unchecked exceptions with the database's message.
 */
public class SqlConnection implements AutoCloseable {

    private final SqlConnectionInfo connectionInfo;
    /**
     * Owned by this object; every method below shares it, and close() closes it.
     */
    private final Connection connection;
    /**
     * Created once per connection with the JVM's default zone, so values read through this
     * connection are interpreted in the local time zone.
     */
    private final MappingContext metadata = new MappingContext(ZoneId.systemDefault());

    public SqlConnection(SqlConnectionInfo connectionInfo, Connection connection) {
        this.connectionInfo = connectionInfo;
        this.connection = connection;
    }

    /**
     * Connects with the JDBC driver of the settings' database type.
     */
    public static SqlConnection connect(SqlConnectionInfo info) throws SQLException {
        // Custom driver properties go in first, so a custom "user" or "password" entry is
        // overwritten by the login fields set below.
        Properties properties = new Properties();
        properties.putAll(info.getCustomProperties());
        if (info.getUsername() != null) {
            properties.setProperty("user", info.getUsername());
        }
        // An unset or empty password adds no "password" property, so the driver sees no password
        // rather than an empty one.
        if (info.getPassword() != null && info.getPassword().hasContent()) {
            properties.setProperty("password", info.getPassword().asString());
        }
        // DriverManager selects the driver from the URL prefix chosen in jdbcUrl, so that driver
        // must be on the class path.
        return new SqlConnection(info, DriverManager.getConnection(jdbcUrl(info), properties));
    }

    static String jdbcUrl(SqlConnectionInfo info) {
        ServerDescription server = info.getServers().isEmpty() ? new ServerDescription("localhost", info.getFormat().getDefaultPort()) : info.getServers().get(0);
        String address = server.getHost() + ":" + server.getPort();
        // A null database becomes empty, so most URLs then end in "/" with no database after it.
        String database = info.getDatabase() == null ? "" : info.getDatabase();
        switch (info.getFormat()) {
        case MYSQL:
        case MYSQL_5_7:
            return "jdbc:mariadb://" + address + "/" + database;
        case POSTGRE:
        case POSTGRE_9_2:
            return "jdbc:postgresql://" + address + "/" + database;
        case MSSQL:
        case MSSQL_2016:
            // SQL Server takes the database as a databaseName property, left out entirely when
            // empty.
            return "jdbc:sqlserver://" + address + (database.isEmpty() ? "" : ";databaseName=" + database);
        case ORACLE:
        case ORACLE_12C:
        case ORACLE_12_2C_PLUS:
            // A set Oracle service name wins over the database field.
            return "jdbc:oracle:thin:@//" + address + "/" + (info.getServiceName() == null ? database : info.getServiceName());
        case SYBASE:
            return "jdbc:sybase:Tds:" + address + "/" + database;
        // Any format not listed above gets a DB2 URL.
        default:
            return "jdbc:db2://" + address + "/" + database;
        }
    }

    public SqlConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * What reading this connection's values needs (its time zone for dates).
     */
    public MappingContext getMetadata() {
        return metadata;
    }

    public Dialect createStatementBuilder() {
        return new Dialect(connectionInfo.getFormat());
    }

    /**
     * Runs the SQL as given and reads its rows through the cursor, the given number at a time.
     */
    public RowCursor openCursor(String sql, int batchSize) {
        // The statement is not closed when this succeeds; it is handed to the RowCursor with its
        // result set, and the fetch size hints the driver to fetch that many rows per round trip.
        try {
            Statement statement = connection.createStatement();
            try {
                statement.setFetchSize(batchSize);
                return new RowCursor(statement, statement.executeQuery(sql), batchSize);
            } catch (SQLException e) {
                // If setting the fetch size or running the query fails, the statement is closed
                // here. A failure to close is attached to the original error as suppressed, so the
                // query's own message stays the one reported.
                try {
                    statement.close();
                } catch (SQLException closeFailure) {
                    e.addSuppressed(closeFailure);
                }
                throw e;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Runs the statement with the values bound to its parameters, in order, and returns all its
     * rows.
     */
    public List<Row> queryRows(SqlCommand command, List<SqlValue> parameters) {
        // The command is compiled against the same parameter list, whose values are then bound by
        // position from 1. All rows are read into memory before the statement closes.
        try (PreparedStatement statement = connection.prepareStatement(command.compile(parameters).toSqlString())) {
            for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i).getValue());
            }
            List<Row> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    rows.add(readRow(resultSet));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The columns of the table (catalog, schema and name in the parts of the QualifiedColumn).
     */
    public TableModel getTableModel(QualifiedColumn table) {
        List<ColumnModel> columns = new ArrayList<>();
        // The three parts of the QualifiedColumn go to getColumns as catalog, schema pattern and
        // table name pattern. JDBC treats the last two as patterns, where '_' and '%' are
        // wildcards; the null column pattern matches every column.
        try (ResultSet resultSet = connection.getMetaData().getColumns(table.getSchema(), table.getTable(), table.getColumn(), null)) {
            while (resultSet.next()) {
                columns.add(new ColumnModel(resultSet.getString("COLUMN_NAME"), columnType(resultSet.getInt("DATA_TYPE"), resultSet.getString("TYPE_NAME"))));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // An empty result is treated as an error, whether the table is missing or the name matched
        // nothing.
        if (columns.isEmpty()) {
            throw new IllegalStateException("Table " + table.qualifiedName() + " does not exist or has no columns");
        }
        return new TableModel(columns);
    }

    /**
     * The tables and views of the database, each as catalog, schema and name.
     */
    public List<QualifiedColumn> getTables() {
        List<QualifiedColumn> tables = new ArrayList<>();
        // The null catalog and schema, together with the "%" name pattern, list every table and
        // view the driver reports, across all schemas.
        try (ResultSet resultSet = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE", "VIEW" })) {
            while (resultSet.next()) {
                tables.add(new QualifiedColumn(resultSet.getString("TABLE_CAT"), resultSet.getString("TABLE_SCHEM"), resultSet.getString("TABLE_NAME")));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return tables;
    }

    /**
     * The names of the database's tables and views.
     */
    public List<String> getTableNames() {
        List<String> names = new ArrayList<>();
        for (QualifiedColumn table : getTables()) {
            // Only the name part is kept, so tables of the same name in different schemas appear
            // more than once.
            names.add(table.getColumn());
        }
        return names;
    }

    /**
     * The foreign keys from and to the table, each once, its columns in key order.
     */
    public List<ForeignKey> getForeignKeys(QualifiedColumn table) {
        // The LinkedHashMap keeps keys in the order read: those the table references first, then
        // those referencing it.
        Map<String, ForeignKey> keys = new LinkedHashMap<>();
        try {
            DatabaseMetaData meta = connection.getMetaData();
            try (ResultSet imported = meta.getImportedKeys(table.getSchema(), table.getTable(), table.getColumn())) {
                readForeignKeys(imported, keys);
            }
            try (ResultSet exported = meta.getExportedKeys(table.getSchema(), table.getTable(), table.getColumn())) {
                readForeignKeys(exported, keys);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new ArrayList<>(keys.values());
    }

    private static void readForeignKeys(ResultSet resultSet, Map<String, ForeignKey> keys) throws SQLException {
        while (resultSet.next()) {
            QualifiedColumn source = new QualifiedColumn(resultSet.getString("FKTABLE_CAT"), resultSet.getString("FKTABLE_SCHEM"), resultSet.getString("FKTABLE_NAME"));
            QualifiedColumn target = new QualifiedColumn(resultSet.getString("PKTABLE_CAT"), resultSet.getString("PKTABLE_SCHEM"), resultSet.getString("PKTABLE_NAME"));
            // A key over several columns comes back as one row per column, ordered by key sequence
            // under JDBC. Rows with the same source, target and key name therefore collect into
            // one ForeignKey; a key on (a, b) yields source columns [a, b] in that order.
            String name = source.qualifiedName() + "/" + target.qualifiedName() + "/" + resultSet.getString("FK_NAME");
            ForeignKey key = keys.computeIfAbsent(name, k -> new ForeignKey(source, target, new ArrayList<>(), new ArrayList<>()));
            key.getSourceColumns().add(resultSet.getString("FKCOLUMN_NAME"));
            key.getTargetColumns().add(resultSet.getString("PKCOLUMN_NAME"));
        }
    }

    /**
     * The names of the columns the query returns, read without running it to the end.
     */
    public List<String> getQueryColumns(String sql) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            ResultSetMetaData meta = statement.getMetaData();
            // Some drivers cannot describe a prepared query and return null. In that case the
            // query is run with at most one row, just to read its result metadata.
            if (meta == null) {
                statement.setMaxRows(1);
                try (ResultSet resultSet = statement.executeQuery()) {
                    return columnNames(resultSet.getMetaData());
                }
            }
            return columnNames(meta);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static List<String> columnNames(ResultSetMetaData meta) throws SQLException {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            // Labels are used, so a column renamed with AS is reported by its alias.
            names.add(meta.getColumnLabel(i));
        }
        return names;
    }

    /**
     * The current row of the result, each value read in the Java type of its column type.
     */
    public static Row readRow(ResultSet resultSet) throws SQLException {
        // Types are looked up per column on every call, and names are rebuilt from the metadata
        // each time, so each Row carries its own column names.
        ResultSetMetaData meta = resultSet.getMetaData();
        Cell[] values = new Cell[meta.getColumnCount()];
        for (int i = 1; i <= values.length; i++) {
            ColumnType type = columnType(meta.getColumnType(i), meta.getColumnTypeName(i));
            values[i - 1] = new Cell(type, readValue(resultSet, i, type));
        }
        return new Row(columnNames(meta), values);
    }

    /**
     * The ColumnType decides which getter is used: BYTES gives byte[], TIMESTAMP gives
     * java.sql.Timestamp, and numbers come as boxed Java numbers or BigDecimal.
     */
    private static Object readValue(ResultSet resultSet, int index, ColumnType type) throws SQLException {
        Object value;
        switch (type) {
        case BYTES:
            value = resultSet.getBytes(index);
            break;
        case TIMESTAMP:
            value = resultSet.getTimestamp(index);
            break;
        case BOOL:
            value = resultSet.getBoolean(index);
            break;
        case DOUBLE:
            value = resultSet.getDouble(index);
            break;
        case INT32:
            value = resultSet.getInt(index);
            break;
        case INT64:
            value = resultSet.getLong(index);
            break;
        case DECIMAL:
            BigDecimal decimal = resultSet.getBigDecimal(index);
            value = decimal;
            break;
        default:
            value = resultSet.getString(index);
        }
        // Primitive getters return 0 or false for SQL NULL, so wasNull, checked right after the
        // read, turns those back into null.
        return resultSet.wasNull() ? null : value;
    }

    static ColumnType columnType(int sqlType, String typeName) {
        // The type name is checked before the type code, so a driver-specific code for a JSON
        // column (for example one named "jsonb") still maps to JSON.
        if (typeName != null && typeName.toLowerCase().startsWith("json")) {
            return ColumnType.JSON;
        }
        if (typeName != null && typeName.toUpperCase().endsWith(" UNSIGNED") && (sqlType == Types.INTEGER || sqlType == Types.BIGINT)) {
            // MySQL's unsigned values go beyond the signed type: INT UNSIGNED is read as a long, BIGINT UNSIGNED as a decimal
            return sqlType == Types.INTEGER ? ColumnType.INT64 : ColumnType.DECIMAL;
        }
        switch (sqlType) {
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return ColumnType.BYTES;
        case Types.DATE:
        // DATE and TIME columns are read as timestamps too, through getTimestamp.
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIME_WITH_TIMEZONE:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return ColumnType.TIMESTAMP;
        case Types.BIT:
        case Types.BOOLEAN:
            return ColumnType.BOOL;
        // FLOAT and REAL are widened to double.
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            return ColumnType.DOUBLE;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return ColumnType.INT32;
        case Types.BIGINT:
            return ColumnType.INT64;
        case Types.NUMERIC:
        case Types.DECIMAL:
            return ColumnType.DECIMAL;
        // Any other code, such as VARCHAR or CLOB, is read as a string.
        default:
            return ColumnType.STRING;
        }
    }

    public boolean isClosed() {
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            // A connection whose state cannot be queried is reported as closed.
            return true;
        }
    }

    /**
     * The JDBC metadata of the database (product, version and catalog).
     */
    public DatabaseMetaData getMetaData() {
        try {
            return connection.getMetaData();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Makes the database the one the next statements work in: the catalog where databases are
     * catalogs (MySQL, SQL Server, Sybase), the schema elsewhere.
     */
    public void useDatabase(String database) throws DatabaseException {
        // The default branch covers PostgreSQL, Oracle, DB2 and any other format, which switch
        // schema instead of catalog.
        try {
            switch (connectionInfo.getFormat()) {
            case MYSQL:
            case MYSQL_5_7:
            case MSSQL:
            case MSSQL_2016:
            case SYBASE:
                connection.setCatalog(database);
                break;
            default:
                connection.setSchema(database);
            }
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * Runs the statements (SQL fragments or text) one after the other; the first that fails stops
     * the rest.
     */
    public void executeStatements(List<?> statements) throws DatabaseException {
        // One Statement runs every entry. Entries run before a failing one are not undone by this
        // method.
        try (Statement statement = connection.createStatement()) {
            for (Object sql : statements) {
                // SqlFragment entries are rendered with toSqlString; anything else is sent as its
                // toString text.
                statement.execute(sql instanceof SqlFragment ? ((SqlFragment) sql).toSqlString() : sql.toString());
            }
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    @Override
    public void close() throws SQLException {
        // Only the JDBC connection is closed here.
        connection.close();
    }
}
