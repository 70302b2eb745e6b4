package t3.utils.export.textwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.export.columns.CsvFieldTreeEntry;
import t3.utils.export.destination.StringDestination;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.stream.CommandBuilder;

/**
 * A CSV cell is empty for a missing field, "null" for a null value unless empty-for-null is set,
 * the plain text of a string unless raw strings are off, and JSON for an array (which the export's
 * closing warning names).
 */
class CsvWriterTest {

    private String write(CsvOptions options, Document document) throws Exception {
        CsvFieldTreeEntry root = new CsvFieldTreeEntry("");
        for (String name : List.of("name", "note", "tags", "absent")) {
            root.addChild(new CsvFieldTreeEntry(name));
        }
        options.fieldTree = root;
        options.includeHeader = false;
        CsvWriter writer = new CsvWriter(options);
        StringDestination out = new StringDestination();
        out.open();
        writer.start(out);
        writer.writeDocument(CommandBuilder.fromDocument(document));
        writer.close();
        if (options.emptyForNull) {
            assertTrue(writer.getWarning().endsWith("tags"), writer.getWarning());
        }
        return out.getValue();
    }

    @Test
    void cellsFollowTheNullAndStringOptions() throws Exception {
        Document document = new Document("name", "Ann").append("note", null).append("tags", Arrays.asList("a", "b"));

        assertEquals("Ann,null,\"[\"\"a\"\", \"\"b\"\"]\",\r\n", write(new CsvOptions(), document));

        CsvOptions options = new CsvOptions();
        options.emptyForNull = true;
        options.rawStrings = false;
        assertEquals("\"\"\"Ann\"\"\",,\"[\"\"a\"\", \"\"b\"\"]\",\r\n", write(options, document));
    }

    @Test
    void plainValuesGiveNoWarning() throws Exception {
        CsvWriter writer = new CsvWriter(new CsvOptions());
        writer.start(new StringBuilder());
        writer.writeDocument(CommandBuilder.fromDocument(new Document("name", "Ann")));
        assertNull(writer.getWarning());
    }

    /** The MySQL format, which quotes nothing, escapes a tab and a line break in a value (they split the row). */
    @Test
    void theMySqlFormatEscapesTabsAndLineBreaks() throws Exception {
        CsvOptions options = new CsvOptions();
        options.formatPreset = "MySQL";
        options.delimiter = '\t';
        options.quoteChar = null;
        options.unixLineEndings = true;
        assertEquals("A\\\tB\tx\\ny\t\\N\t\\N\n", write(options, new Document("name", "A\tB").append("note", "x\ny")));
    }
}
