/*
 * Runs exports through ImportExportService against an in-memory MongoDB server and waits on what
 * they produce. One test gives a job JSON, CSV and collection-copy units of one collection, binds
 * an ExportUnitPanel on an SWT shell to its ExportTask, and then polls for the two files in a
 * temporary folder and for the two copied documents. The other starts a job with one incremental
 * JSON unit and expects a single operation that fails with an incremental-execution status and
 * writes no file.
 */
package t3.utils.dataio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.task.ExportTask;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionManager.ConnectionStore;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportScope;
import t3.utils.export.InsertionMode;
import t3.utils.export.UpdatePolicy;
import t3.utils.export.incremental.ExportUnitPanel;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportContext;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.tasks.TaskService;

/**
 * An export made by the wizard runs once its tab has given the units their targets: each file unit
 * writes the collection into the file the export settings name, a copy goes into its collection.
 */
class ExportJobRunTest {

    @BeforeAll
    static void settingsFolder() throws Exception {
        // Set once before any test, so code reading app.dataDir uses a fresh temporary folder.
        System.setProperty("app.dataDir", Files.createTempDirectory("export").toString());
    }

    private static void await(Path file, String text) throws Exception {
        // Polls every 50 ms for up to 1200 rounds, about 60 seconds, until the file exists and
        // contains the text, then asserts that with the path as the message.
        for (int i = 0; i < 1200 && !(Files.exists(file) && Files.readString(file).contains(text)); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.exists(file) && Files.readString(file).contains(text), file.toString());
    }

    @Test
    void unitsOfTheWizardWriteTheirFilesIntoTheDefaultFolder(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("export test");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        // An SWT shell on the default display is the parent the panel below needs.
        Shell shell = new Shell(Display.getDefault());
        try {
            store.put(connection);
            // The two documents go in through the app's own connection to the server, opened by
            // loadConnection.
            ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop")
                    .getCollection("orders").insertMany(List.of(new Document("item", "pen"), new Document("item", "ink")));
            CollectionItem orders = new CollectionItem(connection.getId(), "shop", "orders");
            // a copy into another collection has no file; its collection is chosen in the tab
            CollectionExportUnit copy = (CollectionExportUnit) ExportContext.create(ExportFormat.COLLECTION, orders);
            // The copy's target is database backup, collection orders, on the same connection, in
            // OVERWRITE_EXISTING mode.
            copy.setTargetCollection(connection.getId(), "backup", "orders", InsertionMode.OVERWRITE_EXISTING);
            ExportJob job = new ExportJob(new ExportScope(dir.toString(), "_", false, "", false,
                    UpdatePolicy.ASK_NEXT_TIME, false),
                    List.of(ExportContext.create(ExportFormat.JSON, orders), ExportContext.create(ExportFormat.CSV, orders), copy));
            ExportTask task = ExportTask.create("export", job);
            // Only the copy unit has had a target set in this method; the JSON and CSV files
            // checked below are expected in dir after the panel is bound to the task.
            ExportUnitPanel.create(shell, null, task).bindTask(task);

            // The checks below poll with timeouts rather than assume the export has finished when
            // startExport returns.
            new ImportExportService(new TaskService(operation -> { }), store, () -> null)
                    .startExport(job, new DefaultImportServices(), true);

            // The quotes around ink match it as a JSON string value in the written file.
            await(dir.resolve("shop.orders.json"), "\"ink\"");
            await(dir.resolve("shop.orders.csv"), "pen");
            MongoCollection<Document> backup = ConnectionManager.getInstance().loadConnection(connection.getId(), false)
                    .getDatabase("backup").getCollection("orders");
            // The same 60-second polling as await, here for the two copied documents.
            for (int i = 0; i < 1200 && backup.countDocuments() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, backup.countDocuments());
        } finally {
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            // A tab saves its state into the main window when disposed; there is none here.
            for (Control child : shell.getChildren()) {
                for (Listener listener : child.getListeners(SWT.Dispose)) {
                    child.removeListener(SWT.Dispose, listener);
                }
            }
            // Disposing the shell disposes its children, which now run no Dispose listeners.
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void anIncrementalUnitNeedsItsLicenceAndTheFreeEditionExportsNothing(@TempDir Path dir) throws Exception {
        // The unit's connection id is random and never registered in the store.
        ExportContext unit = ExportContext.create(ExportFormat.JSON, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        // Marks the unit incremental on _id; the asserted status shows this is what the run
        // refuses.
        unit.setIncremental(true);
        unit.setIncrementalField("_id");
        unit.applyDefaultTarget(new ExportScope(dir.toString(), "_", false, "", false, UpdatePolicy.ASK_NEXT_TIME, false));
        ExportJob job = new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(unit));
        TaskService tasks = new TaskService(operation -> { });
        List<Operation> operations = new ArrayList<>();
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

        new ImportExportService(tasks, ConnectionManager.getInstance().getConnections(), () -> null)
                .startExport(job, new DefaultImportServices(), true);

        // Nothing waits for the operation: the listener must have seen exactly one, already
        // FAILED, by the time startExport returns.
        assertEquals(1, operations.size());
        assertEquals(Operation.State.FAILED, operations.get(0).getState());
        assertEquals("Incremental execution", operations.get(0).getStatus());
        // No file was written at the path the default target gives, dir/shop.orders.json.
        assertFalse(Files.exists(dir.resolve("shop.orders.json")));
    }
}
