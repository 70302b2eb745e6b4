/*
 * Runs the schema analysis of the "shop.items" collection of an in-memory server, on the test's
 * own thread, and receives the outcome through a listener. The tests check field counts and
 * ratios, per-type ratios and array statistics, then turn analysed nodes back into query filters
 * and count the matches. The last test saves an analysis with a comment to a file and loads it
 * again. Each test reseeds the same four documents, so every expected number follows from that
 * data.
 */
package t3.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.document.FieldType;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.f.analysis.ArrayNode;
import t3.f.analysis.DocumentField;
import t3.f.analysis.SavedAnalysis;
import t3.f.analysis.TypedFieldNode;
import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;

/**
 * The schema analysis of a collection of an in-memory server: fields, their types and ratios.
 */
class AnalysisTaskTest {

    /**
     * Recreated for each test by start, together with the seeded documents.
     */
    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Worked numbers: "name" is in all 4 documents (3 strings, 1 integer); "tags" is in 2,
        // with 2 + 1 = 3 elements; "size" and its nested "w" are in 1 of 4.
        connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("name", "a").append("tags", List.of("x", "y")),
                new Document("_id", 2).append("name", 5).append("tags", List.of("z")),
                new Document("_id", 3).append("name", "c").append("size", new Document("w", 2)),
                new Document("_id", 4).append("name", "d")));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Configures the analysis of shop.items with the given query, sampling mode and limit, and
     * runs it directly on this thread. The returned Result already holds either the finished
     * analysis or an error message.
     */
    private Result analyze(String query, SampleMode mode, int limit) {
        AnalysisConfig source = AnalysisConfig.forCollection("shop", "items");
        // The analysis source needs an attached connection before the task can read documents.
        source.attach(null, connection, true);
        Result result = new Result();
        new AnalysisTask(source, query, "{}", mode, limit, false, result).run();
        return result;
    }

    /**
     * Indexes an object field's children by raw name. Collectors.toMap would throw on two children
     * with the same name.
     */
    private static Map<String, DocumentField> fields(DocumentField field) {
        return field.getObjectNode().getFields().stream().collect(Collectors.toMap(DocumentField::getRawName, Function.identity()));
    }

    @Test
    void countsFieldsTypesAndRatiosOfAllDocuments() {
        Result result = analyze("{}", SampleMode.ALL_DOCS, 100);

        assertNotNull(result.done);
        assertEquals(4, result.done.getTotalCount());
        Map<String, DocumentField> fields = fields(result.done.root);
        // Ratios divide by the 4 documents analysed: name 4/4 = 1.0, tags 2/4 = 0.5, size 1/4 =
        // 0.25.
        assertEquals(4, fields.get("name").getCount());
        assertEquals(1.0, fields.get("name").getRatio(), 1e-9);
        assertEquals(0.5, fields.get("tags").getRatio(), 1e-9);
        assertEquals(0.25, fields.get("size").getRatio(), 1e-9);
        // Per-type ratios among the name values: 3 of 4 are strings (0.75), and the one integer is
        // counted under "Numeric" (0.25).
        Map<String, Double> nameTypes = fields.get("name").getChildren().stream()
                .collect(Collectors.toMap(t -> t.getTypeName(), t -> t.getRatio2()));
        assertEquals(0.75, nameTypes.get("String"), 1e-9);
        assertEquals(0.25, nameTypes.get("Numeric"), 1e-9);
        ArrayNode tags = fields.get("tags").getArrayNode();
        assertEquals(3, tags.getTotalElementCount());
        // The average counts only documents that have the array: 3 elements / 2 documents = 1.5.
        assertEquals(1.5, tags.getAverageElementCount(), 1e-9);
        assertEquals(1, fields(fields.get("size")).get("w").getCount());
    }

    @Test
    void samplesOnlyTheFirstMatchingDocuments() {
        // Documents 1, 3 and 4 have string names; FIRST_DOCS with a limit of 2 keeps only two of
        // them.
        Result result = analyze("{\"name\": {\"$type\": \"string\"}}", SampleMode.FIRST_DOCS, 2);

        assertEquals(2, result.done.getTotalCount());
        assertEquals(SampleMode.FIRST_DOCS, result.done.getFilter());
    }

    @Test
    void anInvalidQueryIsReportedAsAnError() {
        // The query text is cut short, so the task reports an error through the listener instead
        // of completing.
        Result result = analyze("{name: ", SampleMode.ALL_DOCS, 100);

        assertNull(result.done);
        assertTrue(result.error.contains("Invalid JSON in query criteria"));
    }

    @Test
    void aFieldOrOneOfItsTypesBecomesAQueryForItsDocuments() {
        SavedAnalysis analysis = analyze("{}", SampleMode.ALL_DOCS, 100).done;
        Map<String, DocumentField> fields = fields(analysis.root);
        TypedFieldNode stringName = fields.get("name").getChildren().stream()
                .filter(t -> t.getType() == FieldType.STRING).findFirst().get();
        DocumentField width = fields(fields.get("size")).get("w");

        // The string type of "name" gives a filter that matches its 3 documents, and the nested
        // "w" gives one that matches 1. The root with an empty input query gives an empty filter.
        assertEquals(3, count(QueryBuilder.buildFilter(analysis, stringName, Optional.empty())));
        assertEquals(1, count(QueryBuilder.buildFilter(analysis, width, Optional.empty())));
        assertEquals(new Document(), QueryBuilder.buildFilter(analysis, analysis.root, Optional.empty()));
    }

    @Test
    void theRootQueryKeepsTheAnalysisInputQuery() {
        SavedAnalysis analysis = analyze("{\"name\": {\"$type\": \"string\"}}", SampleMode.ALL_DOCS, 100).done;

        // Here the root filter carries the input query, which matches 3 documents.
        assertEquals(3, count(QueryBuilder.buildFilter(analysis, analysis.root, Optional.empty())));
    }

    private long count(Document filter) {
        return connection.getDatabase("shop").getCollection("items").countDocuments(filter);
    }

    @Test
    void aSavedAnalysisLoadsBackWithItsFieldsAndComments(@TempDir Path dir) throws Exception {
        SavedAnalysis analysis = analyze("{}", SampleMode.ALL_DOCS, 100).done;
        fields(analysis.root).get("name").setTag("the name");
        String file = new File(dir.toFile(), "items.analysis").getPath();

        analysis.save(file);
        SavedAnalysis loaded = SavedAnalysis.load(file);

        assertEquals(4, loaded.getTotalCount());
        assertEquals("the name", fields(loaded.root).get("name").getTag());
        assertEquals(3, fields(loaded.root).get("tags").getArrayNode().getTotalElementCount());
        assertEquals("items", loaded.getKey());
    }

    /**
     * done is set only by onComplete. error is set by both onAbort and onError, so a test cannot
     * tell those two apart.
     */
    private static final class Result implements AnalysisListener {
        SavedAnalysis done;
        String error;

        @Override
        public void onComplete(SavedAnalysis task) {
            done = task;
        }

        @Override
        public void onAbort(SavedAnalysis task, String error) {
            this.error = error;
        }

        @Override
        public void onError(SavedAnalysis task, String error, Throwable t) {
            this.error = error;
        }
    }
}
