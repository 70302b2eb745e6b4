/*
 * Tests what the schema analysis reports for a small collection served by an in-memory MongoDB
 * server. Before each test a fresh server gets four documents in shop.items, an analysis runs over
 * all of them on the test thread, and the finished analysis and its top-level field a are kept.
 * Tests pass nodes of that analysis to the type distribution collector or to TextReport and search
 * the report's text buffer for expected lines. The last test saves the analysis to a temporary
 * file and loads it back, so loaded statistics must give the same lines. The server is shut down
 * after each test.
 */
package app.chart.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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
import t3.analysis.AnalysisListener;
import t3.analysis.AnalysisTask;
import t3.f.analysis.DocumentField;
import t3.f.analysis.NumericFieldNode;
import t3.f.analysis.SavedAnalysis;
import t3.f.analysis.TypedFieldNode;
import t3.f.distribution.TypeDistributionCharts;
import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;
import t3.utils.gui.chart.style.TypeProbability;

/**
 * The type distribution and the statistics rows of a field that only part of the documents have
 * and that has two types, and the statistics of a String type, also once saved and loaded.
 */
class SchemaReportTest {

    /**
     * Bound per test on a free local port and shut down in stop(), so no test sees another's data.
     */
    private MongoServer server;
    /**
     * Field a is in three of the four documents: a sub-document with b = "x", a sub-document with
     * b = 3, and the number 5; document 4 lacks it.
     */
    private DocumentField field;
    private SavedAnalysis analysis;

    @BeforeEach
    void analyze() {
        server = new MongoServer(new MemoryBackend());
        // bind() with no arguments picks a free port on the local host, which the connection below
        // is pointed at.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        OpenConnection connection = new OpenConnection(config);
        // Counts the tests rely on: a is set in documents 1 to 3; t is an array in documents 1 and
        // 2 with 3 + 2 = 5 elements, 4 of them strings and 1 a number.
        connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("a", new Document("b", "x")).append("t", List.of("x", "y", "z")),
                new Document("_id", 2).append("a", new Document("b", 3)).append("t", List.of("w", 1)),
                new Document("_id", 3).append("a", 5),
                new Document("_id", 4)));
        AnalysisConfig source = AnalysisConfig.forCollection("shop", "items");
        source.attach(null, connection, true);
        SavedAnalysis[] done = new SavedAnalysis[1];
        new AnalysisTask(source, "{}", "{}", SampleMode.ALL_DOCS, 100, false, new AnalysisListener() {
            public void onComplete(SavedAnalysis task) {
                done[0] = task;
            }

            public void onAbort(SavedAnalysis task, String error) {
            }

            public void onError(SavedAnalysis task, String error, Throwable t) {
            }
        }).run();
        analysis = done[0];
        // get() throws if the analysis found no top-level field named a.
        field = analysis.root.getObjectNode().getFields().stream().filter(f -> f.getRawName().equals("a")).findFirst().get();
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void typeSharesAreScaledByTheFieldsShareAndTheRestIsNotSet() {
        List<TypeProbability> data = new ArrayList<>();
        TypeDistributionCharts.collectDistribution(field, data);

        // Shares are over all four documents: Object 2/4 = 0.5 (documents 1 and 2), Numeric 1/4 =
        // 0.25 (document 3), Not set 1/4 = 0.25 (document 4), listed in that order.
        assertEquals(List.of("Object", "Numeric", "Not set"),
                data.stream().map(t -> String.valueOf(t.getKey())).collect(Collectors.toList()));
        assertEquals(0.5, data.get(0).getProbability().doubleValue(), 1e-9);
        assertEquals(0.25, data.get(1).getProbability().doubleValue(), 1e-9);
        assertEquals(0.25, data.get(2).getProbability().doubleValue(), 1e-9);
    }

    @Test
    void theTextReportListsOccurrencesProbabilitiesAndTypes() {
        TextReport report = new TextReport(null);
        report.describeResult(field, analysis);
        String text = report.text.toString();

        assertTrue(text.contains("Path Name : a\n"), text);
        // Three occurrences are documents 1 to 3, and 3 of 4 documents gives the 75.0%.
        assertTrue(text.contains("Total Occurrences : 3\n"), text);
        assertTrue(text.contains("In-Document Probability : 75.0%\n"), text);
        assertTrue(text.contains("    - The type 'Object' occurs with 50% probability.\n"), text);
        assertTrue(text.contains("    - This field does not occur with 25% probability.\n"), text);
    }

    /** b is in every sub-document of a, which is a number in one document: b is always set there. */
    @Test
    void aFieldInEverySubdocumentOfAParentOfSeveralTypesIsNotUnset() {
        TextReport report = new TextReport(null);
        // a's object node has the single field b, so the first field is b.
        report.describeResult(field.getObjectNode().getFields().iterator().next(), analysis);
        String text = report.text.toString();

        // b is in both sub-documents of a (2 of 2). Document 3, where a is a number, must not
        // count as a missing b.
        assertTrue(text.contains("In-Subdocument Probability : 100.0%\n"), text);
        assertFalse(text.contains("does not occur"), text);
    }

    /** The five elements of the two arrays of t: the summary is as frequent as the arrays, its types share it. */
    @Test
    void theSummaryOfTheElementsOfAnArrayHasTheArraysShare() {
        DocumentField t = analysis.root.getObjectNode().getFields().stream().filter(f -> f.getRawName().equals("t")).findFirst().get();
        TextReport report = new TextReport(null);
        report.describeResult(t.getArrayNode().getSummaryField(), analysis);
        String text = report.text.toString();

        // 3 elements from document 1 plus 2 from document 2 gives 5; 2 of the 4 documents hold t,
        // giving 50.0%; 4 of the 5 elements are strings, giving 80%.
        assertTrue(text.contains("Total Occurrences : 5\n"), text);
        assertTrue(text.contains("Global Probability : 50.0%\n"), text);
        assertTrue(text.contains("    - The type 'String' occurs with 80% probability.\n"), text);
    }

    /**
     * The Int32 instances of a are in one document; the String elements of t's summary, to which no
     * values are passed, have no value statistics.
     */
    @Test
    void numberTypesCountTheirDocumentsAndElementSummariesHaveNoValueStatistics() {
        // a's only number is the 5 in document 3, so the numeric node holds one type, Int32, taken
        // as its first child.
        TypedFieldNode int32 = ((NumericFieldNode) field.getChildren().stream().filter(n -> n instanceof NumericFieldNode).findFirst().get()).getChildren()[0];
        TextReport report = new TextReport(null);
        report.describeFieldType(int32, field);
        assertTrue(report.text.toString().contains("Total Containing Documents : 1\n"), report.text.toString());

        DocumentField summary = analysis.root.getObjectNode().getFields().stream().filter(f -> f.getRawName().equals("t")).findFirst().get()
                .getArrayNode().getSummaryField();
        TextReport elements = new TextReport(null);
        // The four string elements are x, y, z and w. No value statistics exist for them, so no
        // printed figure may come out as NaN.
        elements.describeArrayElements(summary.getChildren().stream().filter(n -> n.getType() == FieldType.STRING).findFirst().get(), summary);
        assertTrue(elements.text.toString().contains("Total Occurrences : 4\n"), elements.text.toString());
        assertFalse(elements.text.toString().contains("NaN"), elements.text.toString());
    }

    @Test
    void theStatisticsOfAStringTypeGiveItsLengthsAndMostFrequentValues() {
        // b holds the String "x" in document 1 and the number 3 in document 2.
        DocumentField b = field.getObjectNode().getFields().iterator().next();
        TypedFieldNode string = b.getChildren().stream().filter(t -> t.getType() == FieldType.STRING).findFirst().get();
        TextReport report = new TextReport(null);
        report.describeFieldType(string, b);
        String text = report.text.toString();

        // The only string value is "x", of length 1. None is empty or blank, and "x" is 1 of 1
        // string values, hence 100%.
        assertTrue(text.contains("Minimum Length : 1.0\n"), text);
        assertTrue(text.contains("Length is 0 : 0\n"), text);
        assertTrue(text.contains("Only white-space : 0\n"), text);
        assertTrue(text.contains("    - Value 'x' occurred with 100% probability\n"), text);
    }

    @Test
    void savedStatisticsLoadBackWithTheAnalysis(@TempDir Path dir) throws Exception {
        // JUnit deletes the @TempDir directory after the test.
        String file = new File(dir.toFile(), "items.analysis").getPath();
        analysis.save(file);
        SavedAnalysis loaded = SavedAnalysis.load(file);
        DocumentField a = loaded.root.getObjectNode().getFields().stream().filter(f -> f.getRawName().equals("a")).findFirst().get();
        DocumentField b = a.getObjectNode().getFields().iterator().next();
        TypedFieldNode string = b.getChildren().stream().filter(t -> t.getType() == FieldType.STRING).findFirst().get();
        TextReport report = new TextReport(null);
        report.describeFieldType(string, b);
        String text = report.text.toString();

        // With one value of length 1, the maximum equals the minimum of 1.0 checked in the test
        // above.
        assertTrue(text.contains("Maximum Length : 1.0\n"), text);
        assertTrue(text.contains("    - Value 'x' occurred with 100% probability\n"), text);
        // the summary of t's elements loads back without value statistics
        DocumentField summary = loaded.root.getObjectNode().getFields().stream().filter(f -> f.getRawName().equals("t")).findFirst().get()
                .getArrayNode().getSummaryField();
        TextReport elements = new TextReport(null);
        elements.describeArrayElements(summary.getChildren().stream().filter(n -> n.getType() == FieldType.STRING).findFirst().get(), summary);
        assertFalse(elements.text.toString().contains("NaN"), elements.text.toString());
    }
}
