/*
 * Tests the import and copy paths of ImportExportService against an in-memory MongoDB server,
 * which each test starts fresh with a shop database holding two orders. The tests treat imports as
 * finishing later, so they poll the collection count or the operation state under a time limit
 * rather than asserting right after the call. The connection-store test changes a system property
 * and the shared connection store, and puts both back in its finally block. The remaining tests
 * call the validation task, the direct-copy check and the task registry on their own.
 */
package t3.utils.dataio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionManager.ConnectionStore;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ProgressLogger;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.export.FileSource;
import t3.utils.export.ImportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.StringExportSource;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.TaskService;

/**
 * Imports run through the export engine as background transfers; a copy of a collection onto
 * itself has to go through a temporary collection; a JSON file is validated before its import.
 */
class ImportExportServiceTest {

    private MongoServer server;
    private MongoClient client;
    private OpenConnection connection;
    private MongoDatabase shop;
    /**
     * Built with no task service or connection store; only the first test uses it, and only
     * through runImport, which is handed its connection provider directly.
     */
    private final ImportExportService service = new ImportExportService(null, null, () -> null);

    /**
     * Discards progress and tracked handles; the tests check their results in the database, not
     * through the logger.
     */
    private final ProgressLogger logger = new ProgressLogger() {
        @Override
        public void onProgress(long workDone, long workTotal) {
        }

        @Override
        public void track(DocumentHandle handle) {
        }
    };

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // The returned address carries the port the server listens on, which the client URL below
        // needs.
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        // Hands the code under test this test's client, so any work done through the connection
        // reaches the in-memory server.
        connection = new OpenConnection("test") {
            @Override
            public synchronized MongoClient getClient() {
                return client;
            }
        };
        shop = client.getDatabase("shop");
        // Two seed documents with _id 1 and 2; the expected counts below start from this base of
        // 2.
        shop.getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("item", "pen"),
                new Document("_id", 2).append("item", "ink")));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdown();
    }

    /**
     * Polls up to 1200 times with 50 ms pauses, about 60 seconds, and stops as soon as the count
     * matches; the final assertEquals turns a timeout into a failure that shows the count actually
     * reached.
     */
    private void awaitCount(String collection, long count) throws InterruptedException {
        for (int i = 0; i < 1200 && shop.getCollection(collection).countDocuments() != count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, shop.getCollection(collection).countDocuments());
    }

    @Test
    void importedJsonDocumentsReachTheTargetCollection() throws InterruptedException {
        // The provider wraps a new Connection2 and a factory that returns the test connection
        // whatever info it is given.
        CachedConnectionProvider provider = new CachedConnectionProvider(new Connection2(), info -> connection);

        // The input holds _id 1, already in orders, and the new _id 3; with SKIP the count must
        // reach exactly 3, so the duplicate adds no document.
        service.runImport(ImportTaskFactory.createMaskedPlaceholder(
                new StringExportSource("{\"_id\": 1, \"item\": \"pen\"}\n{\"_id\": 3, \"item\": \"cap\"}"),
                provider, "shop", "orders", InsertionMode.SKIP, null), logger);

        // The import may still be running when runImport returns, hence the polling wait.
        awaitCount("orders", 3);
        // The seed and the imported _id 1 both have item pen, so this checks that document 1 is
        // still present after the import.
        assertEquals("pen", shop.getCollection("orders").find(new Document("_id", 1)).first().getString("item"));
    }

    /** The validation of a JSON file counts its documents, also those of a file of one array. */
    @Test
    void theValidationCountsTheDocumentsOfTheFile(@TempDir Path dir) throws IOException {
        // Three documents, one per line, with no enclosing array.
        Path documents = Files.writeString(dir.resolve("documents.json"), "{\"_id\": 1}\n{\"_id\": 2}\n{\"_id\": 3}\n");
        // The same three documents as elements of one top-level array spread over several lines.
        Path array = Files.writeString(dir.resolve("array.json"), "[\n  {\"_id\": 1},\n  {\"_id\": 2},\n  {\"_id\": 3}\n]\n");
        for (Path file : List.of(documents, array)) {
            // Collects every listener callback, so List.of(3) means exactly one result with count
            // 3 and neither a cancel nor an error.
            List<Object> outcome = new ArrayList<>();
            JsonValidationTask validation = new JsonValidationTask(file.toString());
            validation.setListener(new ValidationListener() {
                @Override
                public void onResult(CountSource source) {
                    outcome.add(source.getCount());
                }

                @Override
                public void onCancelled() {
                    outcome.add("cancelled");
                }

                @Override
                public void onError(Throwable th) {
                    outcome.add(th.getMessage());
                }
            });
            // run() executes on the test thread, and the assertion right after expects the
            // listener to have been called before it returns.
            validation.run();
            // The file name is the failure message, telling which layout miscounted.
            assertEquals(List.of(3), outcome, file.getFileName().toString());
        }
    }

    /** A JSON file that fails its validation fails its import (it ended as done). */
    @Test
    void aJsonFileThatFailsItsValidationFailsTheImport(@TempDir Path dir) throws Exception {
        // setProperty returns the earlier value, which the finally block restores, or clears the
        // property when there was none.
        String dataDir = System.setProperty("app.dataDir", dir.toString());
        // The store comes from the ConnectionManager instance shared by the process, so the target
        // is removed again in finally to keep it out of later tests.
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 target = new Connection2();
        target.setName("json import target");
        // Points the stored connection at the in-memory server's port.
        target.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        store.put(target);
        List<Operation<?>> operations = new CopyOnWriteArrayList<>();
        // The TaskService gets a consumer that does nothing; the listener below records each added
        // operation in a thread-safe list that the wait loop reads.
        TaskService tasks = new TaskService(operation -> { });
        tasks.addListener(new OperationListener() {
            @Override
            public void onItemAdded(Operation operation) {
                operations.add(operation);
            }

            @Override
            public void onItemRemoved(Operation operation) {
            }

            @Override
            public void onItemChanged(Operation operation) {
            }
        });
        try {
            // The value after item is missing, so the file is not valid JSON and its validation
            // must fail.
            Path file = Files.writeString(dir.resolve("orders.json"), "{\"_id\": 3, \"item\": }\n");
            JsonImportUnit unit = new JsonImportUnit(true, new ConnectionRef(target.getId(), "shop", "orders",
                    InsertionMode.OVERWRITE_EXISTING), FileSource.fromPath(file));
            // A job of the one unit; this service gets the real task service and store, unlike the
            // shared field.
            new ImportExportService(tasks, store, () -> null).startImport(new ImportJob(List.of(unit)),
                    new DefaultImportServices(), () -> { }, true);
            // Waits at most 60 seconds for the first recorded operation to leave RUNNING; reading
            // operations.get(0) expects startImport to have added an operation before the loop
            // starts.
            long end = System.currentTimeMillis() + 60000;
            while (operations.get(0).getState() == Operation.State.RUNNING && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // Any state other than FAILED, including RUNNING after the time limit, fails the test.
            assertEquals(Operation.State.FAILED, operations.get(0).getState());
        } finally {
            // Resets the target's connection in the manager before removing it from the store.
            ConnectionManager.getInstance().reset(target.getId());
            store.removeAll(List.of(target.getId()));
            if (dataDir == null) {
                System.clearProperty("app.dataDir");
            } else {
                System.setProperty("app.dataDir", dataDir);
            }
        }
    }

    @Test
    void copyOntoItselfGoesThroughATemporaryCollectionOnlyWhenTargetIsKept() {
        // Same connection, database and collection with SKIP: a direct copy is allowed.
        assertTrue(ImportExportService.canCopyDirectly(connection, "shop", "orders", connection, "shop", "orders",
                InsertionMode.SKIP));
        // The same source and target with DROP_EXISTING_COLLECTION: no direct copy.
        assertFalse(ImportExportService.canCopyDirectly(connection, "shop", "orders", connection, "shop", "orders",
                InsertionMode.DROP_EXISTING_COLLECTION));
        // A different target collection, copy, gives false even with SKIP.
        assertFalse(ImportExportService.canCopyDirectly(connection, "shop", "orders", connection, "shop", "copy",
                InsertionMode.SKIP));
    }

    /** A handle registered again for a new task still cancels that task once the earlier one has ended. */
    @Test
    void aHandleRegisteredAgainCancelsItsNewTaskAfterTheEarlierOneEnds() throws InterruptedException {
        DocumentHandle handle = new DocumentHandle();
        CompletableFuture<Object> earlier = new CompletableFuture<>();
        CompletableFuture<Object> later = new CompletableFuture<>();
        // Both futures are registered under the one handle; completing the earlier must not drop
        // the registration of the later.
        TaskRegistry.register(handle, earlier, null);
        TaskRegistry.register(handle, later, null);
        earlier.complete(null);
        // Gives any work triggered by the earlier completion half a second to run before the
        // cancel is tried.
        Thread.sleep(500);
        // cancel returns true and reaches the later future, which is now cancelled.
        assertTrue(TaskRegistry.cancel(handle));
        assertTrue(later.isCancelled());
    }
}
