package t3.utils.export.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.RootNode;
import t3.utils.export.ExportFieldType;
import t3.utils.export.FileSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.stream.CommandBuilder;

/**
 * The CSV import reads a file with its options into the rows of the source preview and the
 * documents of the output preview.
 */
class CsvParserTest {

    @Test
    void rowsBecomeTypedNestedDocuments(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("people.csv");
        // skipFirstLines drops the comment line, so the second line is the header. The age " 31 "
        // is trimmed on both sides before it is parsed as an INTEGER.
        Files.write(file, "# exported\nname;age;address.city;tags.0;tags.1\nAnn; 31 ;Rome;a;b\nBob;;;c;\n"
                .getBytes(StandardCharsets.UTF_8));
        CsvOptions options = new CsvOptions();
        options.delimiter = ';';
        options.skipFirstLines = 1;
        options.trimLeading = true;
        options.trimTrailing = true;
        // EXCLUDE leaves out Bob's empty age, his empty city (and so the whole address), and his
        // empty tags.1.
        options.emptyFieldMode = CsvOptions.EmptyFieldMode.EXCLUDE;
        options.fieldTypes = new ExportFieldType[] { ExportFieldType.STRING, ExportFieldType.INTEGER,
                ExportFieldType.STRING, ExportFieldType.STRING, ExportFieldType.STRING };

        CsvParser parser = new CsvParser(FileSource.fromPath(file), options);
        assertEquals(List.of("name", "age", "address.city", "tags.0", "tags.1"), parser.getHeaders());
        // Two data rows; the skipped line and the header line are not counted.
        assertEquals(2, parser.readRows(100).size());

        parser.rewind();
        List<RootNode> documents = parser.readDocuments(100, 64);
        // address.city nests into an embedded document, and the numeric parts of tags.0 and tags.1
        // build an array.
        assertEquals(Document.parse("{name: 'Ann', age: 31, address: {city: 'Rome'}, tags: ['a', 'b']}"),
                CommandBuilder.toDocument(documents.get(0)));
        // empty fields are left out
        assertEquals(Document.parse("{name: 'Bob', tags: ['c']}"), CommandBuilder.toDocument(documents.get(1)));
    }

    @Test
    void flatDocumentsIgnoredColumnsAndNamesWithoutAHeaderLine(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("flat.csv");
        Files.write(file, "1,x.y,z\n2,u.v,w\n".getBytes(StandardCharsets.UTF_8));
        CsvOptions options = new CsvOptions();
        options.noHeader = true;
        // With structure inference off, dotted names stay flat instead of nesting.
        options.doNotInferStructure = true;
        options.ignoredFields = new Boolean[] { false, false, true };

        CsvParser parser = new CsvParser(FileSource.fromPath(file), options);
        parser.readRows(100);
        // Without a header line, the columns are named Field_ plus their index, starting at 0.
        assertEquals(List.of("Field_0", "Field_1", "Field_2"), parser.getHeaders());
        // The target names are changed after the parser was built, and the next document read uses
        // them.
        options.targetFieldNames = List.of("id", "a.b", "c");
        parser.rewind();
        // the third column is left out and the dot of a flat name becomes an underscore
        assertEquals(Document.parse("{id: '1', a_b: 'x.y'}"), CommandBuilder.toDocument(parser.readDocuments(1, 1).get(0)));
    }

    @Test
    void aBrokenQuoteFallsBackToOneColumnPerLine(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("broken.csv");
        // The quote on the second line is never closed.
        Files.write(file, "a,b\n\"x,y\n".getBytes(StandardCharsets.UTF_8));
        CsvParser parser = new CsvParser(FileSource.fromPath(file), new CsvOptions());
        try {
            // The first read fails on the open quote. resetParser and setParseError then put the
            // parser into its error state, after which each line is read as a single column.
            parser.readRows(100);
        } catch (RuntimeException e) {
            parser.resetParser();
            parser.setParseError(e);
        }
        assertTrue(parser.hasParseError());
        // The whole line, quote and comma included, becomes the one value of the first row.
        assertEquals(List.of("\"x,y"), parser.readRows(100).get(0));
    }

    /** A file that starts with a byte order mark (as Excel saves "CSV UTF-8") names its first field without it. */
    @Test
    void aByteOrderMarkIsNoPartOfTheFirstFieldName(@TempDir Path dir) throws Exception {
        // Files.writeString writes UTF-8 by default, so the file starts with the byte order mark's
        // bytes.
        Path file = Files.writeString(dir.resolve("excel.csv"), "\ufeffname,age\nAnn,31\n");
        assertEquals(List.of("name", "age"), new CsvParser(FileSource.fromPath(file), new CsvOptions()).getHeaders());
    }

    /** A row that can't be parsed fails the read of the documents instead of ending them early. */
    @Test
    void aBrokenRowFailsTheDocumentRead(@TempDir Path dir) throws Exception {
        // The first data row is valid, so the failure comes from the broken third line and must
        // throw rather than return only the first document.
        Path file = Files.writeString(dir.resolve("broken.csv"), "a,b\n1,2\n\"x,y\n");
        CsvParser parser = new CsvParser(FileSource.fromPath(file), new CsvOptions());
        assertThrows(RuntimeException.class, () -> parser.readDocuments(100, 100));
    }
}
