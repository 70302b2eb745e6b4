/*
 * Runs a schema analysis over an in-memory MongoDB collection with a fixed query and sort, then
 * builds the Word report from it on a shell that holds an inspector panel. Every test except the
 * last pumps display events until the returned future finishes, then opens the .docx file with
 * Apache POI and checks the paragraph text. Those checks cover the title, the summary's query and
 * sort, field sections, string-length statistics, array-element ordinals and embedded chart
 * pictures. One test cancels the generation from inside the summary step and checks that no file
 * is left. The last test calls the summary and file writing directly, without an analysis.
 */
package app.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.chart.view.InspectorPanel;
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
 * The schema documentation: the report document of an analysed collection, with the query and the
 * sort as JSON and a section and a type chart per field and type.
 */
class ReportDocumentBuilderTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Field name is a string in one document and a number in the other, so it has two types,
        // each with its own section. The only string is "a", which gives the length statistics of
        // 1.0.
        connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("name", "a"),
                new Document("_id", 2).append("name", 5)));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void writesAWordDocumentWithASectionAndChartPerFieldAndType(@TempDir Path dir) throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        // the explorer's inspector, whose charts the report renders
        new InspectorPanel(shell, 0, null);
        File file = new File(dir.toFile(), "items.docx");

        // The progress callback is ignored. The future is waited on by pumping the display, with a
        // 20-second deadline.
        CompletableFuture written = new ReportDocumentBuilder(analyse()).generate(shell, new DocumentBuilder(), file, text -> {
        });
        long deadline = System.currentTimeMillis() + 20_000;
        while (!written.isDone() && System.currentTimeMillis() < deadline) {
            if (!display.readAndDispatch()) {
                // The empty 50 ms timer wakes display.sleep(), so the loop re-checks isDone even
                // when no other event arrives.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        // The shell is disposed before the assertions, so it is gone even if the report file was
        // not written as expected.
        shell.dispose();

        assertEquals(file, written.get());
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
            List<String> text = document.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
            assertEquals("Analysis Report", text.get(0));
            // the summary gives the query as JSON
            assertTrue(text.stream().anyMatch(t -> t.startsWith("Query: {\"name\": {\"$exists\": true}}")), text.toString());
            // and the sort it was read in, as the explorer's result shows them
            assertTrue(text.stream().anyMatch(t -> t.contains("Sort: {\"_id\": -1}")), text.toString());
            // and no document limit, as all documents were analysed
            assertFalse(text.stream().anyMatch(t -> t.contains("Document limit")), text.toString());
            assertTrue(text.contains("2. Field 'name'"), text.toString());
            // the lengths of the strings, written as the numbers' statistics are
            assertTrue(text.contains("The Length within the sampled data-set is always between 1.0 and 1.0, with an average of 1.0. "
                    + "There are 0 entries with a zero Length."), text.toString());
            // Either type label is accepted for the numeric instance of name.
            assertTrue(text.contains("2.1. Instance of type Numeric") || text.contains("2.1. Instance of type Int32"), text.toString());
            // At least one picture means the type charts were embedded.
            assertFalse(document.getAllPictures().isEmpty());
        }
    }

    /** Cancel, as the report dialog's, while the document body is written: the file is not written. */
    @Test
    void aReportCancelledWhileItsBodyIsWrittenLeavesNoFile(@TempDir Path dir) throws Exception {
        Shell shell = new Shell(Display.getDefault());
        new InspectorPanel(shell, 0, null);
        File file = new File(dir.toFile(), "items.docx");
        CompletableFuture<CompletableFuture> written = new CompletableFuture<>();
        DocumentBuilder documents = new DocumentBuilder() {
            @Override
            public void writeSummary(Object input, Object output, int maxDepth) {
                super.writeSummary(input, output, maxDepth);
                // cancel(true) is called from inside the writing itself, after the summary has
                // been written into the document.
                written.join().cancel(true);
            }
        };

        written.complete(new ReportDocumentBuilder(analyse()).generate(shell, documents, file, text -> {
        }));
        // Waiting until the future is done is not enough. The loop also waits until no thread
        // named "Documentation writer" is left, so the file check runs only after that thread has
        // ended.
        while (!written.join().isDone()
                || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Documentation writer"))) {
            Display.getDefault().readAndDispatch();
        }
        shell.dispose();

        assertFalse(file.exists());
    }

    /** An array's element at index 0 is its 1st element: the report words each element by its ordinal. */
    @Test
    void anArrayElementIsNamedByItsOrdinalFromOne(@TempDir Path dir) throws Exception {
        // A third document makes name an array of two strings, whose elements appear at the paths
        // name.0 and name.1.
        connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 3).append("name", List.of("x", "y")));
        Shell shell = new Shell(Display.getDefault());
        try {
            new InspectorPanel(shell, 0, null);
            File file = new File(dir.toFile(), "items.docx");
            CompletableFuture written = new ReportDocumentBuilder(analyse()).generate(shell, new DocumentBuilder(), file, text -> {
            });
            // Each dispatch returns at once when no event is queued, so this loop spins until the
            // future is done or 60 seconds pass.
            long deadline = System.currentTimeMillis() + 60_000;
            while (!written.isDone() && System.currentTimeMillis() < deadline) {
                Display.getDefault().readAndDispatch();
            }
            assertEquals(file, written.get());
            try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
                List<String> text = document.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
                // Index 0 is worded as the 1st element, and the path keeps the zero-based index.
                assertTrue(text.stream().anyMatch(t -> t.startsWith("When an instance of the parent 'name' of this field is of type Array, "
                        + "then the probability for it having a 1st element is 100%.") && t.endsWith("path 'name.0'.")), text.toString());
                // Index 1 becomes the 2nd element.
                assertTrue(text.stream().anyMatch(t -> t.contains("having a 2nd element") && t.endsWith("path 'name.1'.")), text.toString());
            }
        } finally {
            shell.dispose();
        }
    }

    /** The 22nd element of an array is worded "22nd", not "22th". */
    @Test
    void anArrayElementPast20IsNamedByItsOrdinal(@TempDir Path dir) throws Exception {
        // Twenty-two elements, 0 to 21. The last one sits at path name.21 and is worded as the
        // 22nd.
        connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 3)
                .append("name", java.util.stream.IntStream.range(0, 22).boxed().collect(Collectors.toList())));
        Shell shell = new Shell(Display.getDefault());
        try {
            new InspectorPanel(shell, 0, null);
            File file = new File(dir.toFile(), "items.docx");
            CompletableFuture written = new ReportDocumentBuilder(analyse()).generate(shell, new DocumentBuilder(), file, text -> {
            });
            long deadline = System.currentTimeMillis() + 60_000;
            while (!written.isDone() && System.currentTimeMillis() < deadline) {
                Display.getDefault().readAndDispatch();
            }
            assertEquals(file, written.get());
            try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
                List<String> text = document.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
                assertTrue(text.stream().anyMatch(t -> t.contains("having a 22nd element") && t.endsWith("path 'name.21'.")), text.toString());
            }
        } finally {
            shell.dispose();
        }
    }

    /** An analysis without query and sort: each stands as {} on its own line of the summary. */
    @Test
    void aSummaryWithoutQueryOrSortPutsEachOnItsOwnLine(@TempDir Path dir) throws Exception {
        // No analysis or generate call is used here: the summary is written straight into a bare
        // builder with null query and sort.
        DocumentBuilder documents = new DocumentBuilder();
        documents.writeSummary(null, null, -1);
        File file = new File(dir.toFile(), "items.docx");
        documents.writeTo(file, text -> {
        });
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
            // Both lines share the first paragraph, each ending in a newline.
            assertEquals("Query: {}\nSort: {}\n", document.getParagraphs().get(0).getText());
        }
    }

    /**
     * Runs the analysis on the calling thread with the query {"name": {"$exists": true}} and the
     * sort {"_id": -1} over all documents. It returns whatever onComplete stored; the abort and
     * error callbacks store nothing.
     */
    private SavedAnalysis analyse() {
        AnalysisConfig source = AnalysisConfig.forCollection("shop", "items");
        source.attach(null, connection, true);
        SavedAnalysis[] done = new SavedAnalysis[1];
        new AnalysisTask(source, "{\"name\": {\"$exists\": true}}", "{\"_id\": -1}", SampleMode.ALL_DOCS, 100, false, new AnalysisListener() {
            public void onComplete(SavedAnalysis task) {
                done[0] = task;
            }

            public void onAbort(SavedAnalysis task, String error) {
            }

            public void onError(SavedAnalysis task, String error, Throwable t) {
            }
        }).run();
        return done[0];
    }
}
