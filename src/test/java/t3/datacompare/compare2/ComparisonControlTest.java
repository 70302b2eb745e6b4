/*
 * Runs a ComparisonControl against an in-memory MongoDB server whose source and target collections
 * are filled with a few documents per test. Each test builds a ComparisonConfig, creates the
 * control with a runner whose run methods do nothing, then pumps SWT events until the control's
 * results show. It checks the counts in the result table and the differing pairs in rows and
 * differences, and in two tests the target collection after synchronize. Row 0 of the result table
 * holds the differing count and row 3 the identical count, as the tests below bear out. start and
 * stop give each test a fresh server, connection and shell.
 */
package t3.datacompare.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.compare2.ComparisonRunner;
import app.compare2.ComparisonSet;
import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcher;
import app.comparison.FieldMatcherList;
import app.comparison.MatchType;
import app.eldanex.gui.PromptCloser;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.meta.Location;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.aq.tabfolder.TabFolderContainer;

/**
 * One comparison of a data compare and sync run against an in-memory server: documents are
 * matched by _id and counted as differing, identical or on one side only.
 */
class ComparisonControlTest {

    private MongoServer server;
    private OpenConnection connection;
    private Shell shell;

    @BeforeEach
    void start() {
        // bind() without arguments picks a free port; the connection is pointed at the port it
        // returns.
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Paired by _id, id 1 is identical, id 2 differs in a (2 against 5), id 3 is only in left
        // and id 4 only in right.
        connection.getDatabase("shop").getCollection("left").insertMany(List.of(
                new Document("_id", 1).append("a", 1),
                new Document("_id", 2).append("a", 2),
                new Document("_id", 3).append("a", 3)));
        connection.getDatabase("shop").getCollection("right").insertMany(List.of(
                new Document("_id", 1).append("a", 1),
                new Document("_id", 2).append("a", 5),
                new Document("_id", 4).append("a", 4)));
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        // The shell is disposed before the server shuts down, so the control's widgets go before
        // its data source.
        shell.dispose();
        server.shutdown();
    }

    @Test
    void countsDifferingIdenticalAndOneSidedDocuments() {
        UUID id = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "left", "{}", null),
                new CollectionConfig(id, "shop", "right", "{}", null), true, null, CompareMode.ALL_FIELDS, null, null);

        // Both sides use the same connection because both collections live on one server.
        ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, connection, new TestRunner());
        Table table = findTable(control);
        // The table fills only while this thread dispatches events. The loop pumps them, sleeping
        // when the queue is empty, and gives up after 10 s so that a hang shows up as a failed
        // assert.
        long deadline = System.currentTimeMillis() + 10_000;
        while (table.getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            try {
                if (!Display.getDefault().readAndDispatch()) {
                    Display.getDefault().sleep();
                }
            } catch (SWTException leftOver) {
                // The display is shared by all tests of the run: a step that an earlier test queued
                // for a tab it has disposed since fails here; it is none of this comparison's.
            }
        }

        // With the data set up in start, each of the four categories counts exactly 1.
        assertEquals(4, table.getItemCount());
        assertEquals("Differing", table.getItem(0).getText(0));
        assertEquals("1", table.getItem(0).getText(1));
        assertEquals("1", table.getItem(1).getText(1));
        assertEquals("1", table.getItem(2).getText(1));
        assertEquals("1", table.getItem(3).getText(1));
    }

    /** A field that the projection leaves out is not compared: documents differing only there are identical. */
    @Test
    void fieldsLeftOutByTheProjectionAreNotCompared() {
        UUID id = UUID.randomUUID();
        // The projection {"a": 0} drops a on both sides, leaving only _id. Ids 1 and 2 then
        // compare equal, so the differing count is 0 and the identical count in row 3 is 2.
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "left", "{}", "{\"a\": 0}"),
                new CollectionConfig(id, "shop", "right", "{}", "{\"a\": 0}"), true, null, CompareMode.ALL_FIELDS, null, null);

        ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, connection, new TestRunner());
        runUntil(() -> findTable(control).getItemCount() > 0);

        assertEquals("0", findTable(control).getItem(0).getText(1));
        assertEquals("2", findTable(control).getItem(3).getText(1));
    }

    @Test
    void aMissingConnectionIsNotCompared() {
        UUID id = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "left", "{}", null),
                new CollectionConfig(id, "shop", "right", "{}", null), true, null, CompareMode.ALL_FIELDS, null, null);

        // With a null target connection, no rows may appear; the table is read at once, without
        // pumping events.
        ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, null, new TestRunner());

        assertEquals(0, findTable(control).getItemCount());
    }

    @Test
    void documentsMatchedOnAChosenFieldAreSynchronizedKeepingTheTargetId() {
        // Matched on sku, A pairs _id 1 with _id 10 and B pairs _id 2 with _id 11. Under
        // ALL_FIELDS, _id counts too, so both pairs differ, which gives 2 differing and 0 in row
        // 1.
        connection.getDatabase("shop").getCollection("skus").insertMany(List.of(
                new Document("_id", 1).append("sku", "A").append("q", 1),
                new Document("_id", 2).append("sku", "B").append("q", 2)));
        connection.getDatabase("shop").getCollection("skus_copy").insertMany(List.of(
                new Document("_id", 10).append("sku", "A").append("q", 1),
                new Document("_id", 11).append("sku", "B").append("q", 3)));
        UUID id = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "skus", "{}", null),
                new CollectionConfig(id, "shop", "skus_copy", "{}", null), false, null, CompareMode.ALL_FIELDS, null, null);
        FieldMatcherList sku = new FieldMatcherList();
        sku.addField(new FieldMatcher("sku", MatchType.N_A));
        config.setMatchFields(sku);

        ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, connection, new TestRunner());
        runUntil(() -> control.differences.getItemCount() > 0);

        assertEquals("2", findTable(control).getItem(0).getText(1));
        assertEquals("0", findTable(control).getItem(1).getText(1));
        // Column 2 of the second difference shows the target document of the B pair.
        assertEquals("{\"_id\": 11, \"sku\": \"B\", \"q\": 3}", control.differences.getItem(1).getText(2));

        // PromptCloser runs the block, closes the prompts it raises and returns their titles. The
        // wait lasts until row 1's status column reads "Synchronized".
        List<String> prompts = PromptCloser.closeWhile(Display.getDefault(), () -> {
            control.synchronize(Location.SOURCE);
            runUntil(() -> control.differences.getItem(1).getText(1).equals("Synchronized"));
        });
        assertEquals(List.of("Synchronized Documents"), prompts);
        // Document 10 differed only in _id, which the target keeps, so it is unchanged. Document
        // 11 keeps its _id and takes q 2 from the source.
        assertEquals(List.of(new Document("_id", 10).append("sku", "A").append("q", 1),
                new Document("_id", 11).append("sku", "B").append("q", 2)),
                connection.getDatabase("shop").getCollection("skus_copy").find().into(new java.util.ArrayList<>()));
    }

    /**
     * A target _id of another number type (NumberLong(1) for 1) is the source document's pair
     * only, not also a target-only document that synchronizing deletes.
     */
    @Test
    void aTargetIdOfAnotherNumberTypeIsPairedOnly() {
        // The source _id is an Int32 1 and the target _id an Int64 1L; a exists on both sides and
        // differs.
        connection.getDatabase("shop").getCollection("ids").insertOne(new Document("_id", 1).append("a", 1));
        connection.getDatabase("shop").getCollection("ids_copy").insertOne(new Document("_id", 1L).append("a", 5));
        UUID id = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "ids", "{}", null),
                new CollectionConfig(id, "shop", "ids_copy", "{}", null), true, null, CompareMode.ALL_FIELDS, null, null);

        ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, connection, new TestRunner());
        runUntil(() -> control.differences.getItemCount() > 0);
        // Exactly one row: the pair. A separate target-only entry for 1L would make a second row.
        assertEquals(1, control.differences.getItemCount());

        PromptCloser.closeWhile(Display.getDefault(), () -> {
            control.synchronize(Location.SOURCE);
            runUntil(() -> control.differences.getItem(0).getText(1).equals("Synchronized"));
        });
        // After synchronizing, the target still holds its 1L _id with the source's a, and nothing
        // was deleted.
        assertEquals(List.of(new Document("_id", 1L).append("a", 1)),
                connection.getDatabase("shop").getCollection("ids_copy").find().into(new java.util.ArrayList<>()));
    }

    /** Matched on sku, a pair that differs only by its ignored _id is identical. */
    @Test
    void ignoredFieldsAreLeftOutOfTheComparison() {
        connection.getDatabase("shop").getCollection("skus").insertMany(List.of(
                new Document("_id", 1).append("sku", "A").append("q", 1),
                new Document("_id", 2).append("sku", "B").append("q", 2)));
        connection.getDatabase("shop").getCollection("skus_copy").insertMany(List.of(
                new Document("_id", 10).append("sku", "A").append("q", 1),
                new Document("_id", 11).append("sku", "B").append("q", 3)));
        UUID id = UUID.randomUUID();
        FieldMatcherList sku = new FieldMatcherList();
        sku.addField(new FieldMatcher("sku", MatchType.N_A));
        FieldMatcherList ignored = new FieldMatcherList();
        // Matching on sku and ignoring _id by its absolute path leaves A identical and B differing
        // only in q (2 against 3).
        ignored.addField(new FieldMatcher("_id", MatchType.ABSOLUTE_PATH));
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "skus", "{}", null),
                new CollectionConfig(id, "shop", "skus_copy", "{}", null), false, sku, CompareMode.IGNORE_FIELDS, null, ignored);

        ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, connection, new TestRunner());
        runUntil(() -> control.differences.getItemCount() > 0);

        assertEquals("1", findTable(control).getItem(0).getText(1));
        assertEquals("1", findTable(control).getItem(3).getText(1));
        // Column 0 of the first difference shows the source document of the B pair.
        assertEquals("{\"_id\": 2, \"sku\": \"B\", \"q\": 2}", control.differences.getItem(0).getText(0));
    }

    /** A nested field counts where it lies: as a specified field, and as one ignored by any occurrence. */
    @Test
    void nestedFieldsAreComparedOrIgnoredWhereTheyLie() {
        // Id 1 differs only in meta.at (1 against 2) and id 2 only in meta.by (x against y).
        connection.getDatabase("shop").getCollection("notes").insertMany(List.of(
                new Document("_id", 1).append("meta", new Document("at", 1).append("by", "x")),
                new Document("_id", 2).append("meta", new Document("at", 1).append("by", "x"))));
        connection.getDatabase("shop").getCollection("notes_copy").insertMany(List.of(
                new Document("_id", 1).append("meta", new Document("at", 2).append("by", "x")),
                new Document("_id", 2).append("meta", new Document("at", 1).append("by", "y"))));
        UUID id = UUID.randomUUID();
        FieldMatcherList at = new FieldMatcherList();
        at.addField(new FieldMatcher("meta.at", MatchType.ABSOLUTE_PATH));
        FieldMatcherList anyAt = new FieldMatcherList();
        anyAt.addField(new FieldMatcher("at", MatchType.ANY_OCCURRENCE));
        CollectionConfig notes = new CollectionConfig(id, "shop", "notes", "{}", null);
        CollectionConfig copy = new CollectionConfig(id, "shop", "notes_copy", "{}", null);

        for (ComparisonConfig config : List.of(new ComparisonConfig(notes, copy, true, null, CompareMode.SPECIFIC_FIELDS, at, null),
                new ComparisonConfig(notes, copy, true, null, CompareMode.IGNORE_FIELDS, null, anyAt))) {
            ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, connection, new TestRunner());
            runUntil(() -> findTable(control).getItemCount() > 0);

            // Comparing only meta.at leaves id 1 as the sole differing pair. Ignoring every field
            // named at leaves id 2, which still differs in by. rows holds the differing pairs,
            // with the source document in first.
            assertEquals(List.of(config.getCompareMode() == CompareMode.SPECIFIC_FIELDS ? 1 : 2),
                    control.rows.stream().map(row -> ((Document) row.first).get("_id")).toList());
        }
    }

    /**
     * The fuzzy comparison tolerates a relative difference of 10^-6 between doubles, as its help
     * says, and leaves an Int32 and an Int64 different.
     */
    @Test
    void fuzzyComparisonToleratesARelativeDifferenceBetweenDoubles() {
        // The prices differ by 1 in 1000000, a relative difference of 10^-6, the value of the
        // config's last argument; the pair must count as equal. The Int32 5 and the Int64 5L must
        // still differ, so only _id 2 is in rows.
        connection.getDatabase("shop").getCollection("prices").insertMany(List.of(
                new Document("_id", 1).append("p", 1000000.0), new Document("_id", 2).append("n", 5)));
        connection.getDatabase("shop").getCollection("prices_copy").insertMany(List.of(
                new Document("_id", 1).append("p", 1000001.0), new Document("_id", 2).append("n", 5L)));
        UUID id = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "prices", "{}", null),
                new CollectionConfig(id, "shop", "prices_copy", "{}", null), true, null, CompareMode.ALL_FIELDS, null, null,
                1000, false, true, 1e-6);

        ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, connection, new TestRunner());
        runUntil(() -> findTable(control).getItemCount() > 0);

        assertEquals(List.of(2), control.rows.stream().map(row -> ((Document) row.first).get("_id")).toList());
    }

    /** Numbers of all types taken as equal still tell two Int64 values apart that one double can't hold. */
    @Test
    void equalNumberTypesTellLargeInt64ValuesApart() {
        // 9007199254740993 is 2^53 + 1, which a double cannot hold; converted to double, it rounds
        // to 2^53, the target value. Only an exact Int64 comparison sees that they differ, so the
        // differing count must be 1.
        connection.getDatabase("shop").getCollection("big").insertOne(new Document("_id", 1).append("n", 9007199254740993L));
        connection.getDatabase("shop").getCollection("big_copy").insertOne(new Document("_id", 1).append("n", 9007199254740992L));
        UUID id = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "big", "{}", null),
                new CollectionConfig(id, "shop", "big_copy", "{}", null), true, null, CompareMode.ALL_FIELDS, null, null,
                1000, true, false, 0);

        ComparisonControl control = ComparisonControl.create(shell, config, "Nightly", connection, connection, new TestRunner());
        runUntil(() -> findTable(control).getItemCount() > 0);

        assertEquals("1", findTable(control).getItem(0).getText(1));
    }

    /**
     * The same event pump as in the first test, with the condition checked before each round.
     * After the 10 s deadline it returns without failing, so the caller's asserts report the
     * timeout.
     */
    private static void runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                if (!Display.getDefault().readAndDispatch()) {
                    Display.getDefault().sleep();
                }
            } catch (SWTException leftOver) {
                // a step that an earlier test queued for a tab it has disposed since
            }
        }
    }

    /**
     * Only direct children are searched. The first Table is the result table; without one, the
     * test fails with an AssertionError.
     */
    private static Table findTable(ComparisonControl control) {
        for (Control child : control.getChildren()) {
            if (child instanceof Table) {
                return (Table) child;
            }
        }
        throw new AssertionError("no result table");
    }

    /** Only the runner's shared threads are used by the control. */
    private static final class TestRunner extends ComparisonRunner {
        /**
         * start, startWithOptions and refresh do nothing here, so anything the table shows comes
         * from what ComparisonControl.create starts itself.
         */
        @Override
        public void start(List sources, List targets, ComparisonSet comparisonSet, TabFolderContainer tab) {
        }

        @Override
        public void startWithOptions(List sources, List targets, ComparisonSet comparisonSet, TabFolderContainer tab,
                boolean isRefresh, String aliasScript, Instant started) {
        }

        @Override
        public void refresh() {
        }
    }
}
