/*
 * Tests the index service and the index definition model against an in-memory MongoDB server that
 * each test starts on a free port and shuts down afterwards. An anonymous OpenConnection hands
 * every database lookup to the test's own driver client, so the service reads exactly what the
 * test wrote. The first test creates a unique index through the driver, then lists, checks, drops
 * and re-checks it through the service. The others build IndexDefinition objects directly, turn
 * them into driver IndexOptions, compare edited copies with isStructurallyDifferent, and run
 * IndexValidator on key and option documents.
 */
package t3.eldanex.gui.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.index.validation.IndexValidator;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.stream.CommandBuilder;

/**
 * The index manager lists the indexes of a collection with their definitions, and drops them.
 */
class IndexServiceTest {

    /**
     * Recreated by start before every test and released by stop after it; the connection reaches
     * the server only through client.
     */
    private MongoServer server;
    private MongoClient client;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // The port is read from the address bind returns, and the connection string uses it, so
        // tests never depend on a fixed port.
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        // Only getDatabase is overridden, so every database the service asks for comes from the
        // test's client.
        connection = new OpenConnection("test") {
            @Override
            public MongoDatabase getDatabase(String databaseName) {
                return client.getDatabase(databaseName);
            }
        };
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdown();
    }

    @Test
    void listsTheIndexesWithTheirDefinitionsAndDropsOne() {
        // The index is created through the driver rather than the service, so the listing checks
        // that the service reads indexes it did not create.
        client.getDatabase("shop").getCollection("orders").createIndex(new Document("customer", 1),
                new IndexOptions().name("customer_1").unique(true));
        IndexService service = new IndexService();

        List<IndexInfo> indexes = service.listIndexes(connection, "shop", "orders");
        IndexInfo customer = indexes.stream().filter(i -> "customer_1".equals(i.getName())).findFirst().orElseThrow();
        // The collection also carries the automatic _id_ index, which is why two entries are
        // expected.
        assertEquals(2, indexes.size(), "_id_ and customer_1");
        assertEquals("Regular", customer.getType());
        assertTrue(customer.getDefinition().isUnique());
        // A unique regular index keeps the type Regular but is displayed as Unique.
        assertEquals("Unique", customer.getDisplayName());
        // The keys are turned back into a BSON Document with CommandBuilder so they can be
        // compared with the key pattern given to createIndex.
        assertEquals(new Document("customer", 1), CommandBuilder.toDocument(customer.getDefinition().getKeysDocument()));

        assertTrue(service.exists(connection, "shop", "orders", "customer_1"));
        service.dropIndex(connection, "shop", "orders", "customer_1");
        assertFalse(service.exists(connection, "shop", "orders", "customer_1"));
        // A collection created by a plain index build is not reported as time-series.
        assertFalse(service.isTimeSeries(connection, "shop", "orders"));
    }

    @Test
    void anEditedDefinitionBecomesTheOptionsOfTheNewIndexAndBadKeysAreRefused() {
        IndexDefinition definition = new IndexDefinition(new Document("created", 1), new Document("name", "created_1"));
        definition.setExpireAfter(3600L);
        definition.setSparse(true);
        // The copy is taken before the rename, so original keeps the name created_1 along with the
        // expiry and sparse settings.
        IndexDefinition original = definition.copy();
        definition.setName("renamed");

        // The expiry goes into the options in seconds: 3600 set here reads back as 3600 through
        // TimeUnit.SECONDS.
        IndexOptions options = definition.toIndexOptions();
        assertEquals(3600L, options.getExpireAfter(TimeUnit.SECONDS));
        assertTrue(options.isSparse());
        // The test expects false after a rename alone, true once the name is restored and only
        // hidden differs, and false again once unique also changes.
        assertFalse(definition.isStructurallyDifferent(original), "a new name needs a rebuild");
        definition.setName("created_1");
        definition.setHidden(true);
        assertTrue(definition.isStructurallyDifferent(original), "the hidden flag alone is set on the index as it is");
        definition.setUnique(true);
        assertFalse(definition.isStructurallyDifferent(original));

        // Validation runs against a 6.0 server version; an empty Optional means the input passed,
        // and a present one holds the refusal.
        MongoServerVersion version = MongoServerVersion.of(6, 0, 0);
        // Keys of -1 and text pass, while a key value of 2, an empty key document and a negative
        // expireAfterSeconds are each refused.
        assertEquals(Optional.empty(), IndexValidator.validateFields(CommandBuilder.fromDocument(new Document("a", -1).append("b", "text")), version));
        assertTrue(IndexValidator.validateFields(CommandBuilder.fromDocument(new Document("a", 2)), version).isPresent());
        assertTrue(IndexValidator.validateFields(CommandBuilder.fromDocument(new Document()), version).isPresent());
        assertTrue(IndexValidator.validateOptions(CommandBuilder.fromDocument(new Document("expireAfterSeconds", -5))).isPresent());
    }

    @Test
    void theBucketSizeOfAHaystackIndexGoesIntoItsOptions() {
        // A geoHaystack key with bucketSize 2.0 in its options document must come out of
        // toIndexOptions as bucket size 2.0.
        IndexDefinition definition = new IndexDefinition(new Document("pos", "geoHaystack").append("type", 1),
                new Document("bucketSize", 2.0));
        assertEquals(2.0, definition.toIndexOptions().getBucketSize());
    }
}
