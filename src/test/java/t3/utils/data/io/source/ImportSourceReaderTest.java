/*
 * Checks ImportSourceReader, which reads documents from an ImportSource's text and hands them out
 * through a DocumentCursor, stopping after a given count when one is set.
 */
package t3.utils.data.io.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.document.RootNode;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.export.ImportSource;

/**
 * A JSON import reads documents one after another or an array of them, up to the limit of a
 * preview.
 */
class ImportSourceReaderTest {

    /**
     * Wraps the text in an ImportSource whose length is its character count, opens the reader,
     * drains its cursor into a list and closes it; the tests pass -1 to read everything.
     */
    private static List<RootNode> read(String json, int limit) throws Exception {
        ImportSourceReader reader = new ImportSourceReader(new ImportSource() {
            @Override
            public Reader openReader() {
                return new StringReader(json);
            }

            @Override
            public long length() {
                return json.length();
            }
        }, limit);
        reader.open(null);
        List<RootNode> documents = new ArrayList<>();
        DocumentCursor cursor = reader.createCursor();
        while (cursor.hasNext()) {
            documents.add(cursor.next());
        }
        reader.close();
        return documents;
    }

    @Test
    void readsConsecutiveDocumentsAndArrays() throws Exception {
        // Three documents on separate lines, the last with an extended JSON $date value.
        assertEquals(3, read("{\"a\": 1}\n{\"a\": 2}\n{\"a\": {\"$date\": \"2020-01-01T00:00:00Z\"}}\n", -1).size());
        assertEquals(2, read("[{\"a\": 1}, {\"a\": 2}]", -1).size());
        assertEquals(0, read("", -1).size());
    }

    @Test
    void stopsAtTheLimitAndRejectsBrokenJson() {
        // Twenty-five documents with a limit of 10 give 10.
        assertEquals(10, assertDoesNotThrowCount("{\"n\": 1}\n".repeat(25), 10));
        assertThrows(RuntimeException.class, () -> read("{\"a\": 1}\n{\"a\": ", -1));
    }

    /**
     * Turns any checked exception of read into an AssertionError, so the count can be used
     * directly inside assertEquals.
     */
    private static int assertDoesNotThrowCount(String json, int limit) {
        try {
            return read(json, limit).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
