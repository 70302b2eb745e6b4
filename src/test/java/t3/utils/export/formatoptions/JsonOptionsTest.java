/*
 * Checks that JSON export options pass through XStream, with the converters JsonOptions registers,
 * and come back equal with a version attribute in the XML. It also checks that JsonDocumentWriter
 * joins document texts either into one array or one document per line.
 */
package t3.utils.export.formatoptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import app.utils.QueryResult;
import t3.utils.export.ExportFormat;

class JsonOptionsTest {

    @Test
    void optionsRoundTripThroughTheVersionedConverter() {
        XStream xs = new XStream();
        // AnyTypePermission lets fromXML create any class, so the round trip does not depend on
        // XStream's list of allowed types.
        xs.addPermission(AnyTypePermission.ANY);
        JsonOptions.registerConverters(xs);
        JsonOptions options = new JsonOptions(ExportFormat.JSON_MONGOSH);
        options.exportAsArray = true;

        String xml = xs.toXML(options);

        assertEquals(options, xs.fromXML(xml));
        // The registered converter writes version="1" into the XML.
        assertEquals(true, xml.contains("version=\"1\""));
    }

    @Test
    void documentsAreJoinedAsArrayOrLines() throws IOException {
        JsonOptions array = new JsonOptions(ExportFormat.JSON);
        array.exportAsArray = true;
        // Traced with A and B: the opening bracket and a line break, then A with a comma, then B
        // without one, then the closing bracket and a line break.
        assertEquals("[\nA,\nB\n]\n", write(array, "A", "B"));

        JsonOptions lines = new JsonOptions(ExportFormat.JSON);
        // Without the array option, each document is written followed by a line break.
        assertEquals("A\nB\n", write(lines, "A", "B"));

        // With no documents, even the array form writes nothing at all, not an empty pair of
        // brackets.
        assertEquals("", write(array));
    }

    private static String write(JsonOptions options, String... docs) throws IOException {
        StringBuilder out = new StringBuilder();
        // newLine appends a single '\n', so the expected strings are the same on any platform.
        JsonDocumentWriter writer = new JsonDocumentWriter(options, new LineSink() {
            @Override
            public void write(String string) {
                out.append(string);
            }

            @Override
            public void newLine() {
                out.append('\n');
            }
        });
        for (String doc : docs) {
            QueryResult result = new QueryResult();
            result.text = doc;
            writer.write(result);
        }
        // finish is where the array form writes its closing bracket, so the output would be
        // incomplete without this call.
        writer.finish();
        return out.toString();
    }
}
