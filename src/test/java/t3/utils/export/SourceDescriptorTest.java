/*
 * Checks that a file source saved with toMap is rebuilt by SourceDescriptor.fromMap as a
 * FileSource that shows its path and reads its file. It also checks that fromMap gives null for an
 * unknown type id or a null map.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SourceDescriptorTest {

    @Test
    void fileSourceIsRestoredFromItsMapAndReadsTheFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("orders.json");
        // The text is 10 characters, but é takes two bytes in UTF-8, so the file is 11 bytes long
        // and length() must report 11.
        Files.write(file, "{\"a\": \"é\"}".getBytes(StandardCharsets.UTF_8));

        SourceDescriptor restored = SourceDescriptor.fromMap(FileSource.fromPath(file).toMap());

        assertTrue(restored instanceof FileSource);
        assertEquals(file, ((FileSource) restored).getPath());
        assertEquals(file.toString(), restored.toDisplayString());
        assertEquals(11, restored.length());
        // The reader must decode the bytes as UTF-8 to give back é intact.
        try (Reader reader = restored.openReader()) {
            assertEquals("{\"a\": \"é\"}", new BufferedReader(reader).readLine());
        }
    }

    @Test
    void unknownOrBrokenMapsGiveNoSource() {
        // An unrecognised type id yields null rather than an exception.
        assertNull(SourceDescriptor.fromMap(Map.of("typeId", "FTP")));
        assertNull(SourceDescriptor.fromMap(null));
    }
}
