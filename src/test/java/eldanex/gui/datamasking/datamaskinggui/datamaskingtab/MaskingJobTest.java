/*
 * Runs masking units against an in-memory Mongo server from the mongo-java-server library, bound
 * to a free port and reached through an OpenConnection. Each run test inserts source documents and
 * builds a mapping tree by hand. It sets a method on the first type rule of chosen fields and
 * points the unit at a target collection. It then checks the count run returns and the documents
 * written. Other tests check that a run without a source connection returns 0 and logs an error,
 * and that the writer ConfigBuilder builds masks each document before its DocumentBase gets it.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import app.utils.document.RootNode;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogWriter;
import t3.utils.stream.CommandBuilder;
import t3.utils.transfer.docs.sink.DocumentBase;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * The data masking job against an in-memory server: a unit with masked fields is run, and its
 * source collection is written masked into its target collection, with the outcome in its log.
 */
class MaskingJobTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        // bind with no arguments picks a free local port, read back from the returned address so
        // the connection config can point at it.
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void runWritesTheMaskedDocumentsIntoTheTarget() {
        // The assertions below read documents by position, so they expect find to return them in
        // insertion order.
        connection.getDatabase("shop").getCollection("customers").insertMany(List.of(
                new Document("name", "Alice").append("age", 30).append("city", "Bern"),
                new Document("name", "Bob").append("age", 40).append("city", "Basel")));
        ObjectSchema fields = ObjectSchema.create();
        SchemaField root = new SchemaField(null, "customers", fields);
        fields.getFields().add(new SchemaField(root, "name", ScalarSchemaType.stringType));
        fields.getFields().add(new SchemaField(root, "age", ScalarSchemaType.intType));
        fields.getFields().add(new SchemaField(root, "city", ScalarSchemaType.stringType));
        MaskingConfig masks = new MaskingConfig(root);
        // name is masked entirely, city is left out; age stays as it is.
        masks.getRoot().getChildren().get(0).getTypes().get(0).setMethod(MaskingMethod.MASK_ENTIRE_STRING);
        masks.getRoot().getChildren().get(2).getTypes().get(0).setMethod(MaskingMethod.EXCLUDE_FIELD);

        MaskingUnit unit = MaskingUnit.create(new MaskingJob(), "shop", "customers");
        unit.setTarget(new MaskingCollection("shop", "customers_masked", null));
        unit.setConfig(masks);

        // run is expected to return the number of documents masked, here both.
        assertEquals(2, unit.run(connection, connection));

        List<Document> masked = connection.getDatabase("shop").getCollection("customers_masked").find()
                .into(new ArrayList<>());
        // MASK_ENTIRE_STRING keeps the length and replaces each character with a star: five for
        // the first name, three for the second.
        assertEquals("*****", masked.get(0).getString("name"));
        assertEquals("***", masked.get(1).getString("name"));
        // No method was set for age, so the value 40 passes through as is.
        assertEquals(40, masked.get(1).getInteger("age"));
        // city was set to EXCLUDE_FIELD, so the key itself is absent, not merely null.
        assertFalse(masked.get(0).containsKey("city"));
        // The source is left as it was.
        assertEquals("Alice", connection.getDatabase("shop").getCollection("customers").find().first().getString("name"));

        // Masked in place, the source documents are replaced rather than duplicated.
        unit.setTarget(new MaskingCollection("shop", "customers", null));
        // The source still holds the original names here, since the first run left it unchanged.
        assertEquals(2, unit.run(connection, connection));
        List<Document> inPlace = connection.getDatabase("shop").getCollection("customers").find().into(new ArrayList<>());
        // Two documents, not four, shows that each masked document replaced its original.
        assertEquals(2, inPlace.size());
        assertEquals("*****", inPlace.get(0).getString("name"));
    }

    /** Masked in place, the unit also writes the masked documents into its masked collection. */
    @Test
    void runInPlaceAlsoWritesTheMaskedCollection() {
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("name", "Alice"));
        ObjectSchema fields = ObjectSchema.create();
        SchemaField root = new SchemaField(null, "customers", fields);
        fields.getFields().add(new SchemaField(root, "name", ScalarSchemaType.stringType));
        MaskingConfig masks = new MaskingConfig(root);
        masks.getRoot().getChildren().get(0).getTypes().get(0).setMethod(MaskingMethod.MASK_ENTIRE_STRING);
        MaskingUnit unit = MaskingUnit.create(new MaskingJob(), "shop", "customers");
        // The masked target is a second collection, set beside a target that here equals the
        // source.
        unit.setMaskedTarget(new MaskingCollection("shop", "customers_masked", null));
        unit.setTarget(new MaskingCollection("shop", "customers", null));
        unit.setConfig(masks);

        // One document in the source gives a count of 1.
        assertEquals(1, unit.run(connection, connection));

        assertEquals("*****", connection.getDatabase("shop").getCollection("customers_masked").find().first().getString("name"));
    }

    /** "Shuffle values" moves each value of the field to another document of the unit. */
    @Test
    void runShufflesTheValuesBetweenTheDocuments() {
        // Four distinct names, so a shuffle that left any name in place is detectable.
        List<String> names = List.of("Alice", "Bruno", "Chen", "Dora");
        names.forEach(name -> connection.getDatabase("shop").getCollection("customers").insertOne(new Document("name", name)));
        ObjectSchema fields = ObjectSchema.create();
        SchemaField root = new SchemaField(null, "customers", fields);
        fields.getFields().add(new SchemaField(root, "name", ScalarSchemaType.stringType));
        MaskingConfig masks = new MaskingConfig(root);
        masks.getRoot().getChildren().get(0).getTypes().get(0).setMethod(MaskingMethod.SHUFFLING);
        MaskingUnit unit = MaskingUnit.create(new MaskingJob(), "shop", "customers");
        unit.setTarget(new MaskingCollection("shop", "customers_masked", null));
        unit.setConfig(masks);

        assertEquals(4, unit.run(connection, connection));

        List<String> shuffled = new ArrayList<>();
        connection.getDatabase("shop").getCollection("customers_masked").find().forEach(d -> shuffled.add(d.getString("name")));
        // The same names must come out, each at a different position than before, so every value
        // must have moved; both collections are read in insertion order.
        assertEquals(Set.copyOf(names), Set.copyOf(shuffled));
        for (int i = 0; i < names.size(); i++) {
            assertNotEquals(names.get(i), shuffled.get(i));
        }
    }

    @Test
    void aMissingConnectionIsLoggedAsAnError() throws Exception {
        MaskingUnit unit = MaskingUnit.create(new MaskingJob(), "shop", "customers");

        // A null source connection yields a count of 0 rather than an exception.
        assertEquals(0, unit.run(null, connection));

        StringWriter log = new StringWriter();
        // The writer is closed by the try block before the log is read, which flushes its buffer
        // into the StringWriter.
        try (BufferedWriter writer = new BufferedWriter(log)) {
            LogWriter.write(unit.getLogChannels().getSecondaryLog(), writer, false);
        }
        assertTrue(log.toString().contains("[ERROR]"));
    }

    @Test
    void theImportSinkMasksEachDocumentBeforeTheTarget() throws Exception {
        ObjectSchema fields = ObjectSchema.create();
        SchemaField root = new SchemaField(null, "customers", fields);
        fields.getFields().add(new SchemaField(root, "name", ScalarSchemaType.stringType));
        MaskingConfig masks = new MaskingConfig(root);
        masks.getRoot().getChildren().get(0).getTypes().get(0).setMethod(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);
        List<Document> written = new ArrayList<>();
        // A DocumentBase that turns each written RootNode back into a Document and keeps it, so
        // the test sees exactly what reached the target after masking.
        DocumentBase target = new DocumentBase() {
            @Override
            public void open() {
            }

            @Override
            public void write(RootNode document, ProgressListener listener) {
                written.add(CommandBuilder.toDocument(document));
            }

            @Override
            public void finish(ProgressListener listener) {
            }

            @Override
            public void close() {
            }
        };

        // The writer is built from the config's rules with null as the third argument;
        // try-with-resources closes it after finish.
        try (MaskingDocumentWriter sink = ConfigBuilder.create(target, masks.getRules(), null).build()) {
            sink.open();
            sink.write(CommandBuilder.fromDocument(new Document("name", "Alice")), null);
            sink.finish(null);
        }

        // SHOW_ONLY_FIRST_CHARACTERS with no options set keeps three characters: "Alice" becomes
        // "Ali**".
        assertEquals("Ali**", written.get(0).getString("name"));
    }
}
