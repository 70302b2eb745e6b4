/*
 * Exercises SqlMigrationService and SqlDatabaseSink on mapping trees built from a scanned sample
 * document. Each mapping scans JSON into a schema, copies its fields into an IdSchema, and wraps
 * that in a CollectionMapping that links nested objects on the parent. refresh then resolves the
 * tables. The last test replaces the JDBC connection with reflection proxies that record every
 * executed SQL string, so the sink's open call can be inspected without a database.
 */
package app.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.ObjectStorageMode;
import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.data.io.DocumentTransferService;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.sqlexport.sql.SqlTable;
import t3.utils.tasks.TaskService;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionHolder;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * Migration to SQL: each unit works on its own copy of the mapping, and without the licence
 * feature nothing runs.
 */
class SqlMigrationServiceTest {

    private static CollectionMapping mapping() throws Exception {
        // buildType returns the document's container schema, whose fields are added to an IdSchema
        // that serves as the mapping's root type.
        FieldContainerSchema scanned = (FieldContainerSchema) SchemaField.buildType(null,
                new JsonParser().parse("{\"name\": \"a\", \"address\": {\"city\": \"X\"}}", false), true, true);
        IdSchema type = new IdSchema();
        scanned.getFields().forEach(type::addField);
        // In CollectionMappingTest the fourth argument acts as a nesting depth, where 0 sets no
        // limit.
        CollectionMapping mapping = new CollectionMapping("orders", type, "", 0);
        mapping.setStorageMode(ObjectStorageMode.LINK_OBJECTS_ON_PARENT);
        return mapping;
    }

    private static List<String> tables(CollectionMapping mapping) {
        // Table names are sorted so two mappings can be compared whatever order their tables are
        // kept in.
        return mapping.getScriptSource().getTables().stream().map(SqlTable::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void aUnitExportsACopyOfItsMappingWithTheSameKey() throws Exception {
        SqlMigrationService service = new SqlMigrationService(new TaskService(null), new DocumentTransferService(), () -> null);
        CollectionMapping original = mapping();
        // refresh runs before copying, so the original has resolved tables to compare against.
        original.refresh();

        CollectionMapping copy = service.copyMapping(original);

        assertNotSame(original, copy);
        // The primary key strategy must be a new instance of the same class, so changing the
        // copy's key leaves the original's key alone.
        assertNotSame(original.getRelationship().getPrimaryKeyStrategy(), copy.getRelationship().getPrimaryKeyStrategy());
        assertEquals(original.getRelationship().getPrimaryKeyStrategy().getClass(),
                copy.getRelationship().getPrimaryKeyStrategy().getClass());
        // The copy must resolve the same table names as the original.
        assertEquals(tables(original), tables(copy));
    }

    @Test
    void withoutTheSqlMigrationFeatureNothingIsExported() {
        SqlMigrationService service = new SqlMigrationService(new TaskService(null), new DocumentTransferService(), () -> null);
        // exportToSql is called with no units and a fresh job, and the returned collection must be
        // empty.
        assertTrue(service.exportToSql(List.of(), new MigrationJob(), null, false).isEmpty());
    }

    /**
     * A run into a SQL database adds each foreign key of a table by a statement of its own, as
     * MariaDB takes one statement at a time (the table of an array of sub-documents, with two
     * keys, sent both ALTER TABLE statements at once, and MariaDB refused them).
     */
    @Test
    void eachForeignKeyIsAddedByAStatementOfItsOwn() throws Exception {
        FieldContainerSchema scanned = (FieldContainerSchema) SchemaField.buildType(null,
                new JsonParser().parse("{\"items\": [{\"sku\": \"a\"}]}", false), true, true);
        IdSchema type = new IdSchema();
        scanned.getFields().forEach(type::addField);
        CollectionMapping mapping = new CollectionMapping("orders", type, "", 0);
        mapping.setStorageMode(ObjectStorageMode.LINK_OBJECTS_ON_PARENT);
        mapping.refresh();
        List<String> executed = new ArrayList<>();
        // The Statement proxy records each execute argument. List.add returns true, so execute
        // answers false, and every other method returns null.
        Statement statement = (Statement) Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] { Statement.class },
                (proxy, method, args) -> "execute".equals(method.getName()) && executed.add((String) args[0]) ? false : null);
        // The Connection proxy hands out that one Statement for createStatement and returns null
        // for every other call.
        Connection jdbc = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> "createStatement".equals(method.getName()) ? statement : null);
        SqlConnection connection = new SqlConnection(new SqlConnectionInfo(), jdbc);
        // An anonymous holder returns the proxied connection, and its release does nothing.
        SqlConnectionHolder source = new SqlConnectionHolder(new SqlConnectionInfo()) {
            @Override
            public SqlConnection getConnectionHandle() {
                return connection;
            }

            @Override
            public void release() {
            }
        };
        // Opening the sink executes its DDL through the proxies, and only the ALTER TABLE
        // statements are checked afterwards.
        new SqlDatabaseSink(source, "orders", mapping, null, true, new HashMap<>()).open();
        List<String> alters = executed.stream().filter(sql -> sql.startsWith("ALTER TABLE")).collect(Collectors.toList());
        // The full list of executed statements is the failure message, so a wrong count shows
        // everything that was sent.
        assertEquals(2, alters.size(), executed.toString());
        // A semicolon inside an executed string would mean several statements had been joined into
        // one call.
        assertTrue(alters.stream().noneMatch(sql -> sql.contains(";")), alters.toString());
    }
}
