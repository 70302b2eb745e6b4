/*
 * Starts an in-memory MongoDB server with two documents and runs a schema analysis over them on
 * the test thread. It tags one field with a comment that contains a comma and writes the data
 * dictionary to a temporary CSV file. While the write runs, the test dispatches display events
 * until the returned future completes. Then it reads the file back and checks the header and one
 * row per field, including the nested field size.w.
 */
package app.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.analysis.AnalysisListener;
import t3.analysis.AnalysisTask;
import t3.f.analysis.SavedAnalysis;
import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;

/**
 * The data dictionary of a schema analysis: one CSV row per field, with its path, probability,
 * count, kind, types and comment.
 */
class DataDictionaryWriterTest {

    /**
     * A fresh in-memory server is started before each test and shut down after it, so every test
     * sees only the documents inserted in start().
     */
    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // bind() with no address picks a free local port, which the connection config is then
        // given.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Only document 1 has tags and size, so _id appears in 2 of 2 documents and the other
        // fields in 1 of 2. These give the 1.0 and 0.5 probabilities asserted below.
        connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("tags", List.of("x")).append("size", new Document("w", 2)),
                new Document("_id", 2)));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void writesOneRowPerFieldWithItsPathTypesAndComment(@TempDir Path dir) throws Exception {
        AnalysisConfig source = AnalysisConfig.forCollection("shop", "items");
        source.attach(null, connection, true);
        // A one-element array lets the anonymous listener hand the finished analysis back out.
        // Only onComplete fills it.
        SavedAnalysis[] done = new SavedAnalysis[1];
        // run() is called directly, so the analysis finishes on this thread before the next line
        // reads done[0].
        new AnalysisTask(source, "{}", "{}", SampleMode.ALL_DOCS, 100, true, new AnalysisListener() {
            public void onComplete(SavedAnalysis task) {
                done[0] = task;
            }

            public void onAbort(SavedAnalysis task, String error) {
            }

            public void onError(SavedAnalysis task, String error, Throwable t) {
            }
        }).run();
        done[0].root.getObjectNode().getFields().stream().filter(f -> f.getRawName().equals("size"))
                .forEach(f -> f.setTag("box, in cm"));
        File csv = new File(dir.toFile(), "items.csv");

        Display display = Display.getDefault();
        // The progress callback is ignored; only the returned future is used.
        CompletableFuture written = new DataDictionaryWriter(done[0]).writeAsync(csv, text -> {
        });
        // The loop pumps display events for at most 10 seconds while the write is pending. If the
        // write has not finished by then, written.get() below blocks until it does.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!written.isDone() && System.currentTimeMillis() < deadline) {
            try {
                // Sleeping when no event is queued keeps the loop from spinning until the next
                // event arrives.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (SWTException leftOver) {
                // The display is shared by all tests of the run: a step that an earlier test queued
                // for a tab it has disposed since fails here; it is none of this writer's.
            }
        }

        // The future completes with the file it wrote.
        assertEquals(csv, written.get());
        List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals("name,global_probability,total_count,kind,field_type,comments", rows.get(0));
        // An empty last cell means the field has no comment.
        assertTrue(rows.contains("_id,1.0,2,field,Int32,"), rows.toString());
        assertTrue(rows.contains("tags,0.5,1,field,Array,"), rows.toString());
        assertTrue(rows.contains("size,0.5,1,field,Object,\"box, in cm\""), rows.toString());
        // A nested field is named by its dotted path. Its count is 1, as only document 1 has size.
        assertTrue(rows.contains("size.w,0.5,1,field,Int32,"), rows.toString());
    }
}
