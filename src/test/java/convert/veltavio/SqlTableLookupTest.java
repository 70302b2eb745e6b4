/*
 * Reads the schema of a table in an in-memory SQLite database through SqlTableLookup.find and
 * loadSchema. It checks the column order, the mapped types and the primary key. Each test gets a
 * fresh database, which the setup creates and the teardown discards. A name with no such table
 * must make the lookup throw IllegalStateException.
 */
package convert.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.veltavio.tosql.SqlType;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.schema.Column;
import t3.veltavio.schema.TableSchema;

/**
 * SQL import reads the schema of the chosen table: its columns in order, their types and its
 * primary key.
 */
class SqlTableLookupTest {

    private Connection jdbc;
    private SqlConnection connection;

    @BeforeEach
    void createTable() throws Exception {
        // An in-memory SQLite database lives only as long as this one JDBC connection, so the
        // table is created on it and the same connection is handed to SqlConnection; closing it in
        // the teardown discards the database.
        jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
        try (Statement statement = jdbc.createStatement()) {
            statement.execute("CREATE TABLE orders (id INTEGER PRIMARY KEY, customer TEXT, total REAL, meta JSON)");
        }
        connection = new SqlConnection(null, jdbc);
    }

    @AfterEach
    void close() throws Exception {
        jdbc.close();
    }

    @Test
    void readsColumnsTypesAndPrimaryKey() {
        TableSchema table = SqlTableLookup.find(connection, null, null, "orders").loadSchema();

        List<Column> columns = table.getColumns();
        assertEquals(List.of("id", "customer", "total", "meta"),
                columns.stream().map(Column::getName).collect(Collectors.toList()));
        // INTEGER maps to INT32, TEXT to TEXT, REAL to DOUBLE and the declared type JSON to JSON,
        // in the order the CREATE statement lists the columns.
        assertEquals(List.of(SqlType.INT32, SqlType.TEXT, SqlType.DOUBLE, SqlType.JSON),
                columns.stream().map(c -> c.getValue().getType()).collect(Collectors.toList()));
        assertEquals(List.of("id"), table.getPrimaryKey());
    }

    @Test
    void missingTableIsAnError() {
        assertThrows(IllegalStateException.class,
                () -> SqlTableLookup.find(connection, null, null, "no_such_table").loadSchema());
    }
}
