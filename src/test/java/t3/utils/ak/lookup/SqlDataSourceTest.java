/*
 * Fills an in-memory SQLite database with customers, their orders and a country table, and builds
 * data models where each customer carries a name, an array of its orders joined on customer_id and
 * a country looked up by code. SqlDataSource reads a model through the sequence open, createCursor
 * and close; readAll follows that order and turns each cursor row into a BSON Document. The tests
 * check the document shape, a nested lookup object, row limits and the failure raised when the
 * model refers to a missing table. One test skips the database and feeds SqlConnection.readRow a
 * proxied ResultSet to check how an unsigned integer is read.
 */
package t3.utils.ak.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLDataException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import convert.veltavio.SqlFormat;
import t3.utils.dataio.ImportFailure;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinKey;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.SourceColumn;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;
import t3.utils.stream.CommandBuilder;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;
import t3.veltavio.mapping.MutableConversionOptions;

class SqlDataSourceTest {

    private SqlConnection connection;

    @BeforeEach
    void createTables() throws Exception {
        Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
        try (Statement s = jdbc.createStatement()) {
            s.execute("CREATE TABLE customers (id INTEGER, name TEXT, country_code TEXT)");
            s.execute("CREATE TABLE orders (id INTEGER, customer_id INTEGER, total REAL)");
            s.execute("CREATE TABLE countries (code TEXT, label TEXT)");
            // Ann has orders 10 and 11, Bob has order 12 and Cid has none; Ann and Cid share
            // country FR.
            s.execute("INSERT INTO customers VALUES (1, 'Ann', 'FR'), (2, 'Bob', 'DE'), (3, 'Cid', 'FR')");
            s.execute("INSERT INTO orders VALUES (10, 1, 5.5), (11, 1, 7.0), (12, 2, 1.25)");
            s.execute("INSERT INTO countries VALUES ('FR', 'France'), ('DE', 'Germany')");
        }
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setSqlFormat(SqlFormat.POSTGRE);
        connection = new SqlConnection(info, jdbc);
    }

    @AfterEach
    void close() throws Exception {
        connection.close();
    }

    private static Pair<String, ModelNode> field(String name, ModelNode node) {
        return new Pair<>(name, node);
    }

    private static ColumnRef column(String dataset, String column, FieldType type) {
        return new ColumnRef(new SourceColumn(dataset, column), type);
    }

    private DataModel customersWithOrdersAndCountry(String ordersTable) {
        // The orders dataset keeps its name while ordersTable picks the table read, so a test can
        // point it at a table that does not exist.
        Join orders = new Join(new TableDataset("orders", null, null, ordersTable), "customers", List.of(new JoinKey("id", "customer_id")));
        Join root = new Join(new TableDataset("customers", null, null, "customers"), null, new ArrayList<>());
        // The country lookup is a condition of the root join on country_code = code, giving each
        // customer at most one country row.
        root.getConditions().add(new JoinCondition("customers", new TableDataset("country", null, null, "countries"), List.of(new JoinKey("country_code", "code"))));
        List<Pair<String, ModelNode>> fields = List.of(
                field("name", column("customers", "name", FieldType.STRING)),
                field("orders", new JoinNode(orders, new UnionNode(List.of(field("total", column("orders", "total", FieldType.NUMBER)))))));
        return new DataModel(new JoinNode(root, new UnionNode(fields)));
    }

    private List<Document> readAll(SqlDataSource source) throws Exception {
        List<Document> documents = new ArrayList<>();
        // open comes before createCursor, and close runs in the finally block even when reading
        // fails; status updates are ignored.
        source.open(status -> { });
        try {
            DocumentCursor cursor = source.createCursor();
            while (cursor.hasNext()) {
                documents.add(CommandBuilder.toDocument(cursor.next()));
            }
            // The cursor's transferred count must match the documents actually read.
            assertEquals(documents.size(), cursor.getTransferred());
        } finally {
            source.close();
        }
        return documents;
    }

    @Test
    void eachRootRowBecomesADocumentWithItsJoinedRowsAsAnArray() throws Exception {
        List<Document> documents = readAll(new SqlDataSource(connection, customersWithOrdersAndCountry("orders"), new MutableConversionOptions()));

        assertEquals(3, documents.size());
        assertEquals("Ann", documents.get(0).get("name"));
        // Ann's two orders appear as an array of sub-documents, 5.5 then 7.0.
        assertEquals(List.of(5.5, 7.0), documents.get(0).getList("orders", Document.class).stream().map(d -> d.get("total")).toList());
        assertEquals(List.of(1.25), documents.get(1).getList("orders", Document.class).stream().map(d -> d.get("total")).toList());
        // Cid has no orders, so the field holds an empty list instead of being left out.
        assertEquals(List.of(), documents.get(2).get("orders"));
    }

    /** A one-to-one dataset of the root rows fills its nested object (its rows were never looked up). */
    @Test
    void aLookupOfTheRootRowsBecomesANestedObject() throws Exception {
        Join root = new Join(new TableDataset("customers", null, null, "customers"), null, new ArrayList<>());
        root.getConditions().add(new JoinCondition("customers", new TableDataset("country", null, null, "countries"), List.of(new JoinKey("country_code", "code"))));
        // The country field is a UnionNode with no JoinNode around it, so it reads from the root
        // condition's dataset and becomes one object.
        DataModel model = new DataModel(new JoinNode(root, new UnionNode(List.of(field("country", new UnionNode(List.of(field("label", column("country", "label", FieldType.STRING)))))))));
        List<Document> documents = readAll(new SqlDataSource(connection, model, new MutableConversionOptions()));

        // Ann's code FR resolves to the label "France".
        assertEquals(new Document("label", "France"), documents.get(0).get("country"));
    }

    /**
     * A row of MariaDB's driver with an INT UNSIGNED value beyond the int range (its reading as an
     * int failed the import) is read as a long.
     */
    @Test
    void anUnsignedIntBeyondTheIntRangeIsReadAsALong() throws Exception {
        // The metadata proxy answers only the four names in the map and returns null for any other
        // call.
        ResultSetMetaData meta = (ResultSetMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSetMetaData.class },
                (proxy, method, args) -> Map.of("getColumnCount", 1, "getColumnType", Types.INTEGER, "getColumnTypeName", "INTEGER UNSIGNED",
                        "getColumnLabel", "hits").get(method.getName()));
        // getInt always throws, as a driver does for a value beyond the int range, while getLong
        // returns 4294967295, the largest INT UNSIGNED value.
        ResultSet row = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class }, (proxy, method, args) -> {
            if ("getInt".equals(method.getName())) {
                throw new SQLDataException("integer overflow");
            }
            return Map.of("getMetaData", meta, "getLong", 4294967295L, "wasNull", false).get(method.getName());
        });

        // The cell must come back as a long, so readRow reads the column with getLong when getInt
        // fails.
        assertEquals(4294967295L, SqlConnection.readRow(row).getCell("hits").getValue());
    }

    @Test
    void limitsApplyToRootRowsAndToTheRowsOfEachGroup() throws Exception {
        // The last two arguments are the limits: at most 2 root rows and 1 row per group, so Cid
        // is dropped and Ann keeps one of her two orders.
        List<Document> documents = readAll(new SqlDataSource(connection, customersWithOrdersAndCountry("orders"), new MutableConversionOptions(), 2, 1));

        assertEquals(2, documents.size());
        assertEquals(1, documents.get(0).getList("orders", Document.class).size());
    }

    @Test
    void aModelWithErrorsFailsToOpenWithEveryProblemInTheMessage() {
        // The orders dataset reads a table named shipments, which does not exist.
        SqlDataSource source = new SqlDataSource(connection, customersWithOrdersAndCountry("shipments"), new MutableConversionOptions());

        ImportFailure failure = assertThrows(ImportFailure.class, () -> source.open(status -> { }));
        // the unreadable table, the join that can't be checked and the column of that table
        assertEquals(3, failure.getMessage().split(System.lineSeparator()).length);
        assertTrue(failure.getMessage().contains("'shipments'"));
    }
}
