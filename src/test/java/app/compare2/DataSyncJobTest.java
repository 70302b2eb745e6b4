/*
 * Runs comparisons against an in-memory MongoDB server bound to a local port, through a real app
 * window's comparison runner, and reads the outcome from that window's SWT widgets. Each test
 * seeds two collections in database shop, starts the runner with one connection as both source and
 * target, and finds the ComparisonControl in the shell. It then pumps the display with runUntil
 * until the expected rows appear. Synchronize to Target is triggered by sending a Selection event
 * to its button, while PromptCloser closes the prompts raised and reports their titles. Each test
 * closes its connection and shuts its server down in finally.
 */
package app.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcher;
import app.comparison.FieldMatcherList;
import app.comparison.MatchType;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.compare.compare2.model.ComparisonDescriptor;
import t3.datacompare.compare2.ComparisonControl;
import t3.utils.state.TabContext;

/**
 * A comparison that the window's runner opens shows the documents that differ, source and target
 * side by side; Synchronize to Target makes the target collection the same as the source.
 */
class DataSyncJobTest {

    @Test
    void differingDocumentsAreShownAndSynchronizedToTheTarget() {
        MongoServer server = new MongoServer(new MemoryBackend());
        // bind() opens the server on a port, and that port number is what the connection config
        // points at.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        OpenConnection connection = new OpenConnection(config);
        try {
            // Kept as a list so that, after synchronizing, the target collection can be checked
            // against exactly these documents.
            List<Document> source = List.of(new Document("_id", 1).append("a", 1),
                    new Document("_id", 2).append("a", 2), new Document("_id", 3).append("a", 3));
            connection.getDatabase("shop").getCollection("orders").insertMany(source);
            // Against the source this gives _id 1 identical, _id 2 differing (a is 2 in the
            // source, 5 here), _id 3 source only and _id 4 target only, so three rows are expected
            // among the differences.
            connection.getDatabase("shop").getCollection("orders_copy").insertMany(List.of(
                    new Document("_id", 1).append("a", 1), new Document("_id", 2).append("a", 5),
                    new Document("_id", 4).append("a", 4)));
            ComparisonSet set = new ComparisonSet();
            set.setComparisons(List.of(new ComparisonDescriptor(new ComparisonConfig(
                    new CollectionConfig(connection.getId(), "shop", "orders", "{}", "{}"),
                    new CollectionConfig(connection.getId(), "shop", "orders_copy", "{}", "{}"),
                    true, null, CompareMode.ALL_FIELDS, null, null))));
            Display display = Display.getDefault();
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

            // The same connection is passed as source and target; the two sides differ only by
            // collection name in the config.
            window.getComparisonRunner().start(List.of(connection), List.of(connection), set, window.getTabManager());
            ComparisonControl view = find(window.getShell(), ComparisonControl.class).get(0);
            // find returns widgets in depth-first order; the second table is the list of differing
            // documents, while the first holds the per-status counts used in the next test.
            Table differences = find(view, Table.class).get(1);
            runUntil(() -> differences.getItemCount() == 3);

            // Column 1 holds the status, and the rows come in the order differing, source only,
            // target only.
            assertEquals(List.of("Differing", "Source only", "Target only"),
                    List.of(differences.getItem(0).getText(1), differences.getItem(1).getText(1),
                            differences.getItem(2).getText(1)));
            // Column 2 shows the target side of the differing pair, so it has a set to 5, not the
            // source's 2.
            assertEquals("{\"_id\": 2, \"a\": 5}", differences.getItem(0).getText(2));

            Button toTarget = find(view, Button.class).stream()
                    .filter(b -> b.getText().equals("Synchronize to Target")).findFirst().orElseThrow();
            // closeWhile runs the action and returns the titles of the prompts it closed; exactly
            // one, "Synchronized Documents", is expected.
            List<String> prompts = PromptCloser.closeWhile(display, () -> {
                toTarget.notifyListeners(SWT.Selection, new Event());
                // The wait ends when every one of the three rows has gone from the differences
                // table after the sync.
                runUntil(() -> differences.getItemCount() == 0);
            });

            assertEquals(List.of("Synchronized Documents"), prompts);
            // After the sync _id 2 holds a 2, _id 3 exists and _id 4 is gone; sorting by _id puts
            // the target in the source list's order so the lists compare equal.
            assertEquals(source, connection.getDatabase("shop").getCollection("orders_copy").find()
                    .sort(new Document("_id", 1)).into(new ArrayList<>()));
        } finally {
            connection.close();
            server.shutdownNow();
        }
    }

    /**
     * Compare specified fields only, with a field matched on any occurrence: the field is compared
     * inside embedded documents too (they were passed over, so the pair counted as identical).
     */
    @Test
    void aCompareFieldMatchedOnAnyOccurrenceIsComparedInEmbeddedDocuments() {
        MongoServer server = new MongoServer(new MemoryBackend());
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.bind().getPort()));
        OpenConnection connection = new OpenConnection(config);
        try {
            // Only the embedded ship.at differs (1 against 2); ship.by is the same on both sides.
            connection.getDatabase("shop").getCollection("orders").insertOne(Document.parse("{_id: 1, ship: {at: 1, by: 'x'}}"));
            connection.getDatabase("shop").getCollection("orders_copy").insertOne(Document.parse("{_id: 1, ship: {at: 2, by: 'x'}}"));
            FieldMatcherList fields = new FieldMatcherList();
            // The compared field is named just "at" with ANY_OCCURRENCE, so it must match the
            // nested ship.at for the pair to be counted as differing.
            fields.addField(new FieldMatcher("at", MatchType.ANY_OCCURRENCE));
            ComparisonSet set = new ComparisonSet();
            set.setComparisons(List.of(new ComparisonDescriptor(new ComparisonConfig(
                    new CollectionConfig(connection.getId(), "shop", "orders", "{}", "{}"),
                    new CollectionConfig(connection.getId(), "shop", "orders_copy", "{}", "{}"),
                    true, null, CompareMode.SPECIFIC_FIELDS, fields, null))));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));

            window.getComparisonRunner().start(List.of(connection), List.of(connection), set, window.getTabManager());
            ComparisonControl view = find(window.getShell(), ComparisonControl.class).get(0);
            // The first table holds the counts; four rows are expected, and row 0 must read
            // Differing with a count of 1.
            Table results = find(view, Table.class).get(0);
            runUntil(() -> results.getItemCount() == 4);

            assertEquals(List.of("Differing", "1"), List.of(results.getItem(0).getText(0), results.getItem(0).getText(1)));
            // Disposing the shell removes this window's widgets from the display that later tests
            // share.
            window.getShell().dispose();
        } finally {
            connection.close();
            server.shutdownNow();
        }
    }

    /**
     * Matched on another field than _id, Synchronize to Target writes the source document over the
     * matched target one, which keeps its own _id; the row shows it so (it showed the source's _id).
     */
    @Test
    void aDocumentSynchronizedOverOneMatchedOnAnotherFieldShowsTheTargetsId() {
        MongoServer server = new MongoServer(new MemoryBackend());
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.bind().getPort()));
        OpenConnection connection = new OpenConnection(config);
        try {
            connection.getDatabase("shop").getCollection("orders").insertOne(Document.parse("{_id: 1, sku: 'pen', qty: 1}"));
            // The two documents share sku pen but have different _ids (1 and 9) and different qty,
            // so they pair up only by sku.
            connection.getDatabase("shop").getCollection("orders_copy").insertOne(Document.parse("{_id: 9, sku: 'pen', qty: 2}"));
            FieldMatcherList match = new FieldMatcherList();
            match.addField(new FieldMatcher("sku", MatchType.N_A));
            FieldMatcherList ignored = new FieldMatcherList();
            // _id is ignored by absolute path, so the differing ids alone do not count; only qty
            // makes the pair differ.
            ignored.addField(new FieldMatcher("_id", MatchType.ABSOLUTE_PATH));
            ComparisonSet set = new ComparisonSet();
            set.setComparisons(List.of(new ComparisonDescriptor(new ComparisonConfig(
                    new CollectionConfig(connection.getId(), "shop", "orders", "{}", "{}"),
                    new CollectionConfig(connection.getId(), "shop", "orders_copy", "{}", "{}"),
                    false, match, CompareMode.IGNORE_FIELDS, null, ignored))));
            Display display = Display.getDefault();
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
            window.getComparisonRunner().start(List.of(connection), List.of(connection), set, window.getTabManager());
            ComparisonControl view = find(window.getShell(), ComparisonControl.class).get(0);
            Table differences = find(view, Table.class).get(1);
            runUntil(() -> differences.getItemCount() == 1);

            Button toTarget = find(view, Button.class).stream()
                    .filter(b -> b.getText().equals("Synchronize to Target")).findFirst().orElseThrow();
            PromptCloser.closeWhile(display, () -> {
                toTarget.notifyListeners(SWT.Selection, new Event());
                // Here the row stays after the sync, so the wait is for its status column to read
                // "Synchronized" rather than for the table to empty.
                runUntil(() -> "Synchronized".equals(differences.getItem(0).getText(1)));
            });

            // The row must show the stored target document exactly as it is now, which has kept
            // _id 9 while taking the source's qty.
            assertEquals(connection.getDatabase("shop").getCollection("orders_copy").find().first().toJson(),
                    differences.getItem(0).getText(2));
            window.getShell().dispose();
        } finally {
            connection.close();
            server.shutdownNow();
        }
    }

    /**
     * Walks the widget tree depth-first, adding a control before its children, so the index used
     * by callers depends on creation order in the tree.
     */
    private static <T> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /**
     * Dispatches display events until the condition holds or ten seconds pass; on timeout it just
     * returns, and the assertions that follow report the failure.
     */
    private static void runUntil(BooleanSupplier done) {
        Display display = Display.getDefault();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                // When no event is waiting, sleep blocks until one arrives instead of spinning.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (SWTException leftOver) {
                // The display is shared by all tests of the run: a step that an earlier test queued
                // for a tab it has disposed since fails here.
            }
        }
    }
}
