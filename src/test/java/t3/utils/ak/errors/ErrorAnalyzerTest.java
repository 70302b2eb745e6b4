/*
 * Creates customers and orders tables in an in-memory SQLite database, wraps it in a SqlConnection
 * and runs ErrorAnalyzer over data models built by analyze. Each model has a customers root join
 * with a name column and a nested orders join with a total column, plus any extra column
 * references passed in. One test expects no errors for a model of existing tables, columns and
 * keys. The other changes the orders join or adds columns and checks the report by join, by source
 * and by error type.
 */
package t3.utils.ak.errors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import convert.veltavio.SqlFormat;
import t3.utils.ak.errors.detail.MissingColumnError;
import t3.utils.ak.errors.detail.UnresolvedSourceError;
import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinKey;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.MetadataProvider;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.Placeholder;
import t3.utils.datamodel.SourceColumn;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;

class ErrorAnalyzerTest {

    private SqlConnection connection;

    @BeforeEach
    void createTables() throws Exception {
        // An in-memory SQLite database lives only as long as this connection, which the
        // SqlConnection wraps and close() ends.
        Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
        try (Statement s = jdbc.createStatement()) {
            s.execute("CREATE TABLE customers (id INTEGER, name TEXT)");
            s.execute("CREATE TABLE orders (id INTEGER, customer_id INTEGER, total REAL)");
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

    private static ColumnRef column(String dataset, String column) {
        return new ColumnRef(new SourceColumn(dataset, column), FieldType.STRING);
    }

    /**
     * Builds the model with the orders join given and returns the analyzer's report; metadata is
     * read through the same connection.
     */
    private ErrorReport analyze(Join orders, ModelNode... extra) {
        List<Pair<String, ModelNode>> fields = new ArrayList<>();
        fields.add(field("name", column("customers", "name")));
        fields.add(field("orders", new JoinNode(orders, new UnionNode(List.of(field("total", column("orders", "total")))))));
        for (ModelNode node : extra) {
            // Extra fields are named after the list size, so with two fields already present they
            // become "extra2", "extra3" and so on, each name unique.
            fields.add(field("extra" + fields.size(), node));
        }
        // The root join has no parent dataset (null) and no keys, and its list stays mutable.
        Join root = new Join(new TableDataset("customers", null, null, "customers"), null, new ArrayList<>());
        DataModel model = new DataModel(new JoinNode(root, new UnionNode(fields)));
        return new ErrorAnalyzer(new MetadataProvider(connection)).analyze(model);
    }

    @Test
    void aModelOfExistingTablesColumnsAndKeysHasNoErrors() {
        // The first key names the customers column and the second the orders column; both exist,
        // so the report is empty.
        Join orders = new Join(new TableDataset("orders", null, null, "orders"), "customers", List.of(new JoinKey("id", "customer_id")));
        assertFalse(analyze(orders).hasErrors());
    }

    @Test
    void unreadableSourcesBadKeysAndUnknownColumnsAreReported() {
        // The dataset is still called "orders" but reads no_such_table, so the source is reported
        // and the join on it is reported too.
        Join missingTable = new Join(new TableDataset("orders", null, null, "no_such_table"), "customers", List.of(new JoinKey("id", "customer_id")));
        ErrorReport report = analyze(missingTable);
        assertTrue(report.hasTableError(missingTable.getRightSource()));
        assertTrue(report.hasJoinError(missingTable));

        // Only the second key column changes, to "owner", which the orders table lacks.
        Join badKey = new Join(new TableDataset("orders", null, null, "orders"), "customers", List.of(new JoinKey("id", "owner")));
        assertTrue(analyze(badKey).hasJoinError(badKey));

        Join placeholder = new Join(new Placeholder("later"), "customers", List.of(new JoinKey("id", "customer_id")));
        // A placeholder source is reported under its own name, "later".
        assertTrue(analyze(placeholder).hasNamedErrorFor(placeholder.getRightSource(), "later"));

        Join orders = new Join(new TableDataset("orders", null, null, "orders"), "customers", List.of(new JoinKey("id", "customer_id")));
        // "email" is not a column of customers, and "shipments" is not a dataset of the model.
        ErrorReport columns = analyze(orders, column("customers", "email"), column("shipments", "id"));
        // Only "email" counts as a missing column; the column of "shipments" is reported as an
        // unresolved source instead.
        assertTrue(columns.ofType(MissingColumnError.class).size() == 1);
        // The payload of the first unresolved-source error is the object the named error for
        // "shipments" is looked up by.
        assertTrue(columns.hasNamedErrorFor(columns.ofType(UnresolvedSourceError.class).stream()
                .map(e -> ((Diagnostic) e).getPayload()).findFirst().get(), "shipments"));
    }
}
