/*
 * Scans a source collection on an in-memory Mongo server with DocumentLoader.load and checks that
 * the sample size limits which fields reach the mapping tree. load passes the sampled documents'
 * schema and the documents themselves to a consumer. The setup inserts three documents whose
 * fields differ and opens a Shell, which load takes as an argument. The teardown disposes the
 * shell before closing the connection and the server. It also checks that DocumentLoader.prepare
 * moves _id to the front of a document tree.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.task.DocumentLoader;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import app.utils.sqlexport.schema.SchemaField;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.stream.CommandBuilder;

/**
 * The scan of a masking unit's source collection against an in-memory server: the sampled
 * documents' schema becomes the unit's mapping tree, and preview documents show their _id first.
 */
class MaskingScanTest {

    private MongoServer server;
    private OpenConnection connection;
    private Shell shell;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Only the first document has age, only the second city and only the third zip, so the
        // fields in the tree show how many documents were read.
        connection.getDatabase("shop").getCollection("customers").insertMany(List.of(
                new Document("name", "Alice").append("age", 30),
                new Document("name", "Bob").append("city", "Basel"),
                new Document("name", "Carol").append("zip", "3000")));
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        shell.dispose();
        connection.close();
        server.shutdown();
    }

    @Test
    void scanBuildsTheUnitsMappingTreeFromTheSample() {
        List<MaskingConfig> configs = new ArrayList<>();
        List<Integer> sampled = new ArrayList<>();
        // The consumer is called once per load; each call adds one config and one sample size, so
        // index 0 belongs to the first load and index 1 to the second.
        BiConsumer<SchemaField, List> consumer = (schema, documents) -> {
            configs.add(new MaskingConfig(schema));
            sampled.add(documents.size());
        };

        // Two documents are sampled: the third document's field is not in the tree.
        DocumentLoader.load(2, shell, connection, "shop", "customers", consumer);
        assertEquals(List.of(2), sampled);
        // _id comes first, then name, age and city; zip is absent because the third document was
        // not read.
        assertEquals(List.of("_id", "name", "age", "city"), names(configs.get(0)));

        // 0 reads every document.
        DocumentLoader.load(0, shell, connection, "shop", "customers", consumer);
        assertEquals(3, (int) sampled.get(1));
        assertEquals(List.of("_id", "name", "age", "city", "zip"), names(configs.get(1)));
    }

    @Test
    void previewDocumentsShowTheirIdFirst() {
        // _id is appended last here so that prepare has something to move.
        RootNode moved = CommandBuilder.fromDocument(new Document("name", "Alice").append("_id", 7));
        DocumentLoader.prepare(moved);
        assertEquals("_id", ((DocNode) moved.getChildren().get(0)).getName());
        assertEquals("name", ((DocNode) moved.getChildren().get(1)).getName());

        // A document without an _id keeps its order.
        RootNode plain = CommandBuilder.fromDocument(new Document("b", 1).append("a", 2));
        DocumentLoader.prepare(plain);
        assertEquals("b", ((DocNode) plain.getChildren().get(0)).getName());
    }

    /**
     * Reads each child's field name directly, not through the mapping's toString.
     */
    private static List<String> names(MaskingConfig config) {
        return config.getRoot().getChildren().stream().map(child -> child.getField().getName())
                .collect(Collectors.toList());
    }
}
