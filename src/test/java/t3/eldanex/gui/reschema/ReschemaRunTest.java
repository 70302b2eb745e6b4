/*
 * Runs reschema units against a fresh in-memory server seeded with two orders. One order has a
 * convertible `qty` and two items; the other has an unconvertible `qty` and no items. Each test
 * builds a `FieldGroup` tree of expression and foreign-key nodes, maps `CollectionRef` targets to
 * it in a `UnitConfig`, runs it with `ConnectionSelectionDialog.runUnit` and a temporary log, and
 * reads the targets back. The cases cover dotted source paths, type conversion with defaults,
 * unwinding an array into its own linked collection, fields with no source, missing nested
 * documents and arrays, and a null document.
 */
package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.document.FieldType;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.reschema.model.CollectionRootNode;
import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import t3.eldanex.gui.reschema.model.ForeignKeyNode;
import t3.utils.export.InsertionMode;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * A Reschema run against an in-memory server: a unit reads its source collection through its
 * transforms into its target collections.
 */
class ReschemaRunTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Ann's order has `qty` "5" and two items; Bob's has "many" and an empty list, so Bob's
        // order adds no item documents.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("customer", new Document("name", "Ann")).append("qty", "5")
                        .append("items", List.of(new Document("sku", "a"), new Document("sku", "b"))),
                new Document("_id", 2).append("customer", new Document("name", "Bob")).append("qty", "many")
                        .append("items", List.of())));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Fields are taken from their source paths and turned into their types (a value that can't be
     * turned gets the default, which the log tells); an array unwound into its own collection gives
     * one document per element, linked to its parent by the same generated key.
     */
    @Test
    void runsAUnitIntoItsTargetCollections() throws Exception {
        UUID id = connection.getId();
        CollectionRef ordersRef = new CollectionRef(id, "shop", "orders2");
        CollectionRef itemsRef = new CollectionRef(id, "shop", "items");

        FieldGroup orders = new FieldGroup(ordersRef);
        // The dotted source path reaches into the embedded customer document.
        orders.add(new ExpressionNode("buyer", FieldType.STRING, "customer.name"));
        ExpressionNode qty = new ExpressionNode("qty", FieldType.NUMBER_INT, "qty");
        // This default is written when `qty` can't be turned into an int.
        qty.setDefaultValue(0);
        orders.add(qty);
        // This node and the one added to the items root both point at `itemsRef` under the name
        // `items`, and the test expects both to carry the same key value.
        orders.add(new ForeignKeyNode("items", itemsRef, true));

        CollectionRootNode items = new CollectionRootNode(itemsRef);
        // The items root reads the source `items` array and, being marked as an array, yields one
        // document per element.
        items.setSourceField("items");
        items.setSourceArray(true);
        // An empty source path makes this node take the element itself, and its `sku` child reads
        // from that element.
        ExpressionNode element = new ExpressionNode("extractedValue", FieldType.UNKNOWN, "");
        element.add(new ExpressionNode("sku", FieldType.UNKNOWN, "sku"));
        items.add(element);
        items.add(new ForeignKeyNode("items", itemsRef, false));

        UnitConfig unit = new UnitConfig(new CollectionSource(id, "shop", "orders"), new ScanSettings());
        // A `LinkedHashMap` keeps the targets in insertion order, orders first and then items,
        // which `Map.of` would not guarantee.
        Map<CollectionRef, FieldGroup> targets = new LinkedHashMap<>();
        targets.put(ordersRef, orders);
        targets.put(itemsRef, items);
        unit.setTargetMap(targets);
        unit.setInsertionMode(InsertionMode.ALWAYS_INSERT_WITH_NEW_ID);

        File log = File.createTempFile("reschema-test", ".log");
        log.deleteOnExit();
        // `counts[0]` sums inserts and `counts[1]` failures as the listener reports them; an array
        // is used so the anonymous class can update them.
        int[] counts = new int[2];
        ConnectionSelectionDialog.runUnit(unit, Map.of(id, connection), log, new ProgressListener() {
            @Override
            public void onInserts(int count) {
                counts[0] += count;
            }

            @Override
            public void onFailures(int count) {
                counts[1] += count;
            }
        });

        List<Document> written = connection.getDatabase("shop").getCollection("orders2").find()
                .sort(new Document("buyer", 1)).into(new ArrayList<>());
        assertEquals(2, written.size());
        assertEquals("Ann", written.get(0).get("buyer"));
        assertEquals(5, written.get(0).get("qty"));
        // Bob's "many" can't be turned into an int, so the default 0 is written instead.
        assertEquals(0, written.get(1).get("qty"));

        List<Document> elements = connection.getDatabase("shop").getCollection("items").find()
                .into(new ArrayList<>());
        // Two elements come from Ann's order and none from Bob's empty list.
        assertEquals(2, elements.size());
        for (Document item : elements) {
            // Each item's `items` key must equal the key written on Ann's order, which is the link
            // back to its parent.
            assertEquals(written.get(0).get("items"), item.get("items"));
        }
        // This expects `find` to return the items in the order they were written, so the first
        // item has sku "a".
        assertEquals("a", ((Document) elements.get(0).get("extractedValue")).get("sku"));
        // Four inserts: two orders and two items. There are no failures, because the bad `qty`
        // falls back to its default instead of failing the document.
        assertEquals(4, counts[0]);
        assertEquals(0, counts[1]);
        // The conversion that fell back to the default is still reported in the log.
        assertTrue(Files.readString(log.toPath()).contains("Could not turn the value of qty"));
    }

    /** A field added without a source field (as Add new field makes it) gets its default value, or none. */
    @Test
    void aFieldWithoutASourceGetsItsDefaultValue() throws Exception {
        CollectionRef ref = new CollectionRef(connection.getId(), "shop", "orders_v2");
        FieldGroup orders = new FieldGroup(ref);
        // The one-argument constructor gives a node with no source path; `note` gets a type but no
        // default.
        ExpressionNode note = new ExpressionNode("note");
        note.setType(FieldType.STRING);
        orders.add(note);
        ExpressionNode status = new ExpressionNode("status");
        status.setDefaultValue("new");
        orders.add(status);
        UnitConfig unit = new UnitConfig(new CollectionSource(connection.getId(), "shop", "orders"), new ScanSettings());
        unit.setTargetMap(new LinkedHashMap<>(Map.of(ref, orders)));

        File log = File.createTempFile("reschema-test", ".log");
        log.deleteOnExit();
        ConnectionSelectionDialog.runUnit(unit, Map.of(connection.getId(), connection), log, new ProgressListener() {
            @Override
            public void onInserts(int count) {
            }

            @Override
            public void onFailures(int count) {
            }
        });

        // Each of the two source orders yields only `{status: "new"}`: `note`, having no source
        // and no default, is left out rather than written as null. `_id` is projected away.
        assertEquals(List.of(new Document("status", "new"), new Document("status", "new")), connection.getDatabase("shop")
                .getCollection("orders_v2").find().projection(new Document("_id", 0)).into(new ArrayList<>()));
    }

    /**
     * A document or array field whose source the documents lack is left out, as a missing value
     * is; a document field added without a source is still written.
     */
    @Test
    void aDocumentOrArrayTheSourceLacksIsLeftOut() throws Exception {
        CollectionRef ref = new CollectionRef(connection.getId(), "shop", "orders_v3");
        FieldGroup orders = new FieldGroup(ref);
        // The seeded orders have neither `address` nor `tags`, so both nodes have nothing to read.
        ExpressionNode address = new ExpressionNode("address", FieldType.OBJECT, "address");
        address.add(new ExpressionNode("city", FieldType.STRING, "address.city"));
        orders.add(address);
        ExpressionNode tags = new ExpressionNode("tags", FieldType.ARRAY, "tags");
        tags.setArray(true);
        // Array children are named by index: element 0, read from `tags.0`.
        tags.add(new ExpressionNode("0", FieldType.STRING, "tags.0"));
        orders.add(tags);
        // `meta` has no source, and its only child carries a default.
        ExpressionNode meta = new ExpressionNode("meta");
        ExpressionNode status = new ExpressionNode("status");
        status.setDefaultValue("new");
        meta.add(status);
        orders.add(meta);
        UnitConfig unit = new UnitConfig(new CollectionSource(connection.getId(), "shop", "orders"), new ScanSettings());
        unit.setTargetMap(new LinkedHashMap<>(Map.of(ref, orders)));

        File log = File.createTempFile("reschema-test", ".log");
        log.deleteOnExit();
        ConnectionSelectionDialog.runUnit(unit, Map.of(connection.getId(), connection), log, new ProgressListener() {
            @Override
            public void onInserts(int count) {
            }

            @Override
            public void onFailures(int count) {
            }
        });

        // `address` and `tags` are absent, while `meta` is written with its defaulted child for
        // both orders.
        Document written = new Document("meta", new Document("status", "new"));
        assertEquals(List.of(written, written), connection.getDatabase("shop")
                .getCollection("orders_v3").find().projection(new Document("_id", 0)).into(new ArrayList<>()));
    }

    /** A document field that is null in the source is written as null, not as an empty document. */
    @Test
    void aNullDocumentStaysNull() throws Exception {
        // Here `address` exists and holds null, which differs from a missing field.
        connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("address", null));
        CollectionRef ref = new CollectionRef(connection.getId(), "shop", "people2");
        FieldGroup people = new FieldGroup(ref);
        // Having a `city` child makes `address` a document node, yet its null source value is
        // expected to pass through unchanged.
        ExpressionNode address = new ExpressionNode("address", FieldType.UNKNOWN, "address");
        address.add(new ExpressionNode("city", FieldType.UNKNOWN, "address.city"));
        people.add(address);
        UnitConfig unit = new UnitConfig(new CollectionSource(connection.getId(), "shop", "people"), new ScanSettings());
        unit.setTargetMap(new LinkedHashMap<>(Map.of(ref, people)));

        File log = File.createTempFile("reschema-test", ".log");
        log.deleteOnExit();
        ConnectionSelectionDialog.runUnit(unit, Map.of(connection.getId(), connection), log, new ProgressListener() {
            @Override
            public void onInserts(int count) {
            }

            @Override
            public void onFailures(int count) {
            }
        });

        // Exactly one document, whose `address` is present and null: not `{}`, and not absent.
        assertEquals(List.of(new Document("address", null)), connection.getDatabase("shop")
                .getCollection("people2").find().projection(new Document("_id", 0)).into(new ArrayList<>()));
    }
}
