/*
 * Runs the export and import services against in-memory MongoDB servers, with per-connection
 * mongodump and mongorestore tools that are shell wrappers around the scripts of the same name
 * under stubs/bin. One test dumps a database into an archive and restores it on a second server,
 * checking documents and a unique index; the other makes the archive path unwritable and expects
 * the export operation to fail. Connections are registered in the shared ConnectionManager store
 * and reset, removed and shut down in finally blocks, and operations are observed through a
 * TaskService listener that collects them.
 */
package t3.utils.dataio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

import app.task.BsonArchiveImportTask;
import app.task.ExportTask;
import app.utils.CommandLineOption;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionManager.ConnectionStore;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportScope;
import t3.utils.export.FileSource;
import t3.utils.export.ImportJob;
import t3.utils.export.UpdatePolicy;
import t3.utils.export.formatoptions.CommandLineOptions;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.tasks.TaskService;
import t3.utils.tools.ToolFactory;

/**
 * A database dumped by the export's BSON archive unit with mongodump (here the stubs/bin stand-in)
 * comes back on another server from the archive import's unit with mongorestore, documents and
 * indexes.
 */
class BsonArchiveJobTest {

    @BeforeAll
    static void settingsFolder() throws Exception {
        // Set once before any test, so code reading app.dataDir uses a new temporary folder.
        System.setProperty("app.dataDir", Files.createTempDirectory("archive").toString());
    }

    /** A connection to a new in-memory server that runs the tools of stubs/bin. */
    private static Connection2 connection(String name, int port, Path dir) throws Exception {
        Connection2 connection = new Connection2();
        connection.setName(name);
        connection.setHostAndPort("127.0.0.1", String.valueOf(port));
        // Turning off the global tool settings lets the two tools set below apply to this
        // connection.
        connection.setUseGlobalToolSettings(false);
        connection.setMongodumpTool(ToolFactory.userSpecified("mongodump", tool(dir, "mongodump")));
        connection.setMongorestoreTool(ToolFactory.userSpecified("mongorestore", tool(dir, "mongorestore")));
        // Registering in the shared store lets the services look the connection up by its id; each
        // test removes it again in its finally block.
        ConnectionManager.getInstance().getConnections().put(connection);
        return connection;
    }

    /** The stubs/bin wrapper of the tool, with the class path and java it needs. */
    private static String tool(Path dir, String name) throws Exception {
        Path script = dir.resolve(name);
        // The script prepends the test JVM's bin folder to PATH, passes the test class path as
        // STUBS_CLASSPATH, and execs stubs/bin/name, resolved against the working directory, with
        // all its arguments; the variables set before exec apply only to that command.
        Files.writeString(script, "#!/bin/sh\nPATH='" + Paths.get(System.getProperty("java.home"), "bin") + "':\"$PATH\" "
                + "STUBS_CLASSPATH='" + System.getProperty("java.class.path") + "' exec '"
                + Paths.get("stubs", "bin", name).toAbsolutePath() + "' \"$@\"\n");
        // Without the execute bit the tool could not be launched.
        script.toFile().setExecutable(true);
        return script.toString();
    }

    /** Waits until the first operation the service started has ended, and gives it. */
    private static Operation<?> await(List<Operation<?>> operations) throws InterruptedException {
        // Polls every 100 ms for up to 600 rounds, about 60 seconds, until an operation has been
        // added and the first is no longer RUNNING; if none was added by then, get(0) throws.
        for (int i = 0; i < 600 && (operations.isEmpty() || operations.get(0).getState() == Operation.State.RUNNING); i++) {
            Thread.sleep(100);
        }
        return operations.get(0);
    }

    private static TaskService tasks(List<Operation<?>> operations) {
        // The consumer passed to TaskService does nothing with each operation; only the listener
        // records them, in the order they were added.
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
        return tasks;
    }

    /** A dump that the tool reports as failed (here: its archive can't be written) ends the export failed, with the reason. */
    @Test
    void aDumpTheToolReportsFailedEndsTheExportFailed(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 source = connection("failing dump", server.bind().getPort(), dir);
        // The port is read back from the server because connection() used the value of bind()
        // directly.
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            ExportContext unit = ExportContext.create(ExportFormat.BSON_ARCHIVE, new DatabaseItem(source.getId(), "shop"));
            unit.applyDefaultTarget(new ExportScope(dir.toString(), "_", false, "", false, UpdatePolicy.ASK_NEXT_TIME, false));
            // A directory at the archive's path, dir/shop.archive, leaves the tool no file to
            // write there.
            Files.createDirectory(dir.resolve("shop.archive"));
            // ExportTask.create wraps a job with an empty scope map and the unit, and its
            // getExportJob is what the service runs.
            ExportJob exportJob = ExportTask.create("dump", new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(unit)))
                    .getExportJob();
            List<Operation<?>> exports = new ArrayList<>();
            new ImportExportService(tasks(exports), store, () -> null).startExport(exportJob, new DefaultImportServices(), true);
            Operation<?> export = await(exports);
            // The operation's status text is the assertion message, so a wrong state shows the
            // recorded reason.
            assertEquals(Operation.State.FAILED, export.getState(), export.getStatus());
        } finally {
            // Reset and removal undo what connection() added to the shared store, so later tests
            // don't see it.
            ConnectionManager.getInstance().reset(source.getId());
            store.removeAll(List.of(source.getId()));
            server.shutdownNow();
        }
    }

    @Test
    void databaseDumpedToAnArchiveIsRestoredOnAnotherServer(@TempDir Path dir) throws Exception {
        MongoServer sourceServer = new MongoServer(new MemoryBackend());
        MongoServer targetServer = new MongoServer(new MemoryBackend());
        InetSocketAddress sourceAddress = sourceServer.bind();
        InetSocketAddress targetAddress = targetServer.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 source = connection("archive source", sourceAddress.getPort(), dir);
        Connection2 target = connection("archive target", targetAddress.getPort(), dir);
        try (MongoClient sourceClient = MongoClients.create("mongodb://127.0.0.1:" + sourceAddress.getPort());
                MongoClient targetClient = MongoClients.create("mongodb://127.0.0.1:" + targetAddress.getPort())) {
            MongoDatabase shop = sourceClient.getDatabase("shop");
            shop.getCollection("orders").insertMany(List.of(new Document("_id", 1).append("item", "pen"),
                    new Document("_id", 2).append("item", "ink")));
            // A unique index on item, which MongoDB names item_1, is checked on the target after
            // the restore.
            shop.getCollection("orders").createIndex(new Document("item", 1), new IndexOptions().unique(true));
            shop.getCollection("users").insertOne(new Document("_id", 1).append("name", "ann"));

            // export: the wizard's unit of the "BSON - mongodump archive" format, into the default folder
            ExportContext unit = ExportContext.create(ExportFormat.BSON_ARCHIVE, new DatabaseItem(source.getId(), "shop"));
            // The archive of database shop lands in dir as shop.archive, as read back below.
            unit.applyDefaultTarget(new ExportScope(dir.toString(), "_", false, "", false, UpdatePolicy.ASK_NEXT_TIME, false));
            ExportJob exportJob = ExportTask.create("dump", new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(unit)))
                    .getExportJob();
            List<Operation<?>> exports = new ArrayList<>();
            new ImportExportService(tasks(exports), store, () -> null).startExport(exportJob, new DefaultImportServices(), true);
            Operation<?> export = await(exports);
            Path archive = dir.resolve("shop.archive");
            assertEquals(Operation.State.DONE, export.getState(), export.getStatus());
            // A non-empty archive shows that the dump wrote data, not only that the operation
            // ended DONE.
            assertTrue(Files.size(archive) > 0);

            // import: the unit the BSON archive import tab makes of an archive file
            CommandLineOptions options = new CommandLineOptions();
            // The --archive option names the file mongorestore reads.
            options.addOption(new CommandLineOption("--archive", archive.toString()));
            BsonImportUnit restore = new BsonImportUnit(FileSource.fromPath(archive), options, new ArrayList<>());
            // Only the connection id is given; the other three parts of the reference are null.
            restore.setTarget(new ConnectionRef(target.getId(), null, null, null));
            ImportJob importJob = new BsonArchiveImportTask("restore", new ImportJob(List.of(restore))).getImportSet();
            // The latch is released by the completion callback passed to startImport; the test
            // waits up to 60 seconds for it, then still polls until the operation leaves RUNNING.
            CountDownLatch completed = new CountDownLatch(1);
            List<Operation<?>> imports = new ArrayList<>();
            new ImportExportService(tasks(imports), store, () -> null)
                    .startImport(importJob, new DefaultImportServices(), completed::countDown, true);
            assertTrue(completed.await(60, TimeUnit.SECONDS));
            Operation<?> restoreRun = await(imports);
            assertEquals(Operation.State.DONE, restoreRun.getState(), restoreRun.getStatus());

            MongoDatabase restored = targetClient.getDatabase("shop");
            assertEquals(2, restored.getCollection("orders").countDocuments());
            assertEquals("ann", restored.getCollection("users").find().first().getString("name"));
            // Lists the target's indexes and looks for item_1 with its unique flag set to true.
            assertTrue(restored.getCollection("orders").listIndexes().into(new ArrayList<>()).stream()
                    .anyMatch(index -> "item_1".equals(index.getString("name")) && Boolean.TRUE.equals(index.get("unique"))));
        } finally {
            // Both connections are reset and dropped from the store and both servers stopped,
            // whether the test passed or not.
            for (Connection2 connection : List.of(source, target)) {
                ConnectionManager.getInstance().reset(connection.getId());
            }
            store.removeAll(List.of(source.getId(), target.getId()));
            sourceServer.shutdownNow();
            targetServer.shutdownNow();
        }
    }
}
