/*
 * Checks export units end to end against an in-memory MongoDB server. Each test builds a unit with
 * ExportContext.create and asks it for readers through a CachedConnectionProvider. Readers come
 * back as pairs of a name and a DocumentSource. The first reader is piped into the unit's JSON
 * writer by DocumentTransfer, and the file is read back as text. Incremental tests seed
 * ActiveOperationRegistry with a last value under the unit's id before calling createReaders, and
 * one test round-trips a unit through toMap and fromMap.
 */
package t3.utils.export.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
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
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.stream.CommandBuilder;
import t3.utils.transfer.DocumentTransfer;

/**
 * An export unit reads its source collection (or each collection of its database) and writes the
 * documents in its format; an incremental unit reads only what came after its last run.
 */
class ExportUnitTest {

    /**
     * A new server, client and provider are built before every test, and the client and server are
     * closed after it, so no test sees another's documents.
     */
    private MongoServer server;
    private MongoClient client;
    private CachedConnectionProvider provider;

    @BeforeEach
    void start() {
        // bind() opens the server on a local port, and the client URI uses the port from the
        // returned address, so the client reaches this server whatever port it got.
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        // This connection hands out databases of the test client, and the provider's lambda
        // ignores its argument, so every connection the provider resolves reaches the in-memory
        // server.
        OpenConnection connection = new OpenConnection("test") {
            @Override
            public MongoDatabase getDatabase(String databaseName) {
                return client.getDatabase(databaseName);
            }
        };
        provider = new CachedConnectionProvider(new Connection2(), info -> connection);
        MongoDatabase shop = client.getDatabase("shop");
        // Orders _id 1 "pen" and _id 2 "ink" plus one user; the incremental tests rely on these
        // ids and the database test on these two collection names.
        shop.getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("item", "pen"),
                new Document("_id", 2).append("item", "ink")));
        shop.getCollection("users").insertOne(new Document("_id", 1).append("name", "ann"));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdown();
    }

    @Test
    void jsonUnitWritesTheCollectionToItsFile(@TempDir Path dir) throws Exception {
        JsonExportUnit unit = (JsonExportUnit) ExportContext.create(ExportFormat.JSON,
                new CollectionItem(UUID.randomUUID(), "shop", "orders"));

        List<Pair<String, DocumentSource>> readers = unit.createReaders(provider, null, false, true);
        assertEquals(1, readers.size());
        // A collection source yields exactly one reader, and its name is empty.
        assertEquals("", readers.get(0).getFirst());

        Path file = dir.resolve("orders" + unit.getFileExtension());
        new DocumentTransfer(readers.get(0).getSecond(), unit.createJsonWriter(file)).run();

        String json = Files.readString(file);
        assertTrue(json.contains("pen") && json.contains("ink"), json);
    }

    @Test
    void databaseSourceGivesOneNamedReaderPerCollection() throws Exception {
        ExportContext unit = ExportContext.create(ExportFormat.JSON, new DatabaseItem(UUID.randomUUID(), "shop"));

        List<Pair<String, DocumentSource>> readers = unit.createReaders(provider, null, false, true);

        // Sorting makes the check independent of the order in which the database lists its
        // collections.
        assertEquals(List.of("orders", "users"), readers.stream().map(Pair::getFirst).sorted().toList());
    }

    @Test
    void incrementalUnitReadsOnlyDocumentsAfterItsLastValue(@TempDir Path dir) throws Exception {
        JsonExportUnit unit = (JsonExportUnit) ExportContext.create(ExportFormat.JSON,
                new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        unit.setIncremental(true);
        unit.setIncrementalField("_id");
        // The registry is a shared singleton, but entries are keyed by the unit's random id, so
        // tests don't clash; with last value _id 1 only _id 2 ("ink") should be read.
        ActiveOperationRegistry.getInstance().updateLastValue(unit.getId(), "_id",
                CommandBuilder.fromDocument(new Document("_id", 1)).findChild("_id"));

        Path file = dir.resolve("orders.json");
        DocumentSource reader = unit.createReaders(provider, null, false, true).get(0).getSecond();
        new DocumentTransfer(reader, unit.createJsonWriter(file)).run();

        String json = Files.readString(file);
        assertTrue(json.contains("ink"), json);
        assertFalse(json.contains("pen"), json);
    }

    @Test
    void savedUnitComesBackWithItsFormatSourceAndSettings() {
        ExportContext unit = ExportContext.create(ExportFormat.BSON_ARCHIVE,
                new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        unit.setSkipped(true);

        // A unit saved with toMap and rebuilt with fromMap must come back as the subclass for its
        // format, here BSON_ARCHIVE to BsonExportUnit.
        ExportContext reloaded = ExportContext.fromMap(unit.toMap());

        assertTrue(reloaded instanceof BsonExportUnit);
        assertEquals(unit.getId(), reloaded.getId());
        assertEquals("shop.orders", reloaded.getSource().getDisplayName());
        assertTrue(reloaded.isSkipped());
        // A skipped unit reports itself as not exportable.
        assertFalse(reloaded.isExportable());
    }

    @Test
    void incrementalQueryUnitKeepsTheQueryFilter(@TempDir Path dir) throws Exception {
        JsonExportUnit unit = (JsonExportUnit) ExportContext.create(ExportFormat.JSON,
                new ExportQuerySettings(UUID.randomUUID(), "shop", "orders", "{item: 'ink'}", null, null, 0, 0, false, null));
        unit.setIncremental(true);
        unit.setIncrementalField("_id");
        ActiveOperationRegistry.getInstance().updateLastValue(unit.getId(), "_id",
                CommandBuilder.fromDocument(new Document("_id", 0)).findChild("_id"));

        Path file = dir.resolve("orders.json");
        DocumentSource reader = unit.createReaders(provider, null, false, true).get(0).getSecond();
        new DocumentTransfer(reader, unit.createJsonWriter(file)).run();

        String json = Files.readString(file);
        assertTrue(json.contains("ink"), json);
        assertFalse(json.contains("pen"), json);
    }
}
