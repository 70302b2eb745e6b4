/*
 * Builds a mongodump-style folder in a temporary directory and checks which export entries the
 * scanner makes from it. A .bson file becomes an entry only when a metadata file with the same
 * compression sits beside it. A top-level oplog.bson becomes an entry of its own, and other files
 * yield nothing. A missing folder raises IOException, and creating a file entry from a .csv path
 * raises IllegalArgumentException.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OplogFolderScannerTest {

    @Test
    void dumpFilesPairWithTheirMetadataAndTheOplogStandsAlone(@TempDir Path dump) throws IOException {
        Path shop = Files.createDirectory(dump.resolve("shop"));
        Files.createFile(shop.resolve("orders.bson"));
        Files.createFile(shop.resolve("orders.metadata.json"));
        // The %20 in these names is expected back as a space in the label, "my items".
        Files.createFile(shop.resolve("my%20items.bson.gz"));
        Files.createFile(shop.resolve("my%20items.metadata.json.gz"));
        // data without metadata, and data whose metadata is compressed differently
        Files.createFile(shop.resolve("lonely.bson"));
        Files.createFile(shop.resolve("mixed.bson"));
        Files.createFile(shop.resolve("mixed.metadata.json.gz"));
        Files.createFile(shop.resolve("notes.txt"));
        Files.createFile(dump.resolve("oplog.bson"));

        List<ExportFile> entries = OplogFolderScanner.scanFolder(dump.toString());

        // Only the oplog, orders and my items yield entries: lonely has no metadata, mixed pairs
        // an uncompressed data file with gzipped metadata, and notes.txt is no dump file.
        assertEquals(3, entries.size());
        assertTrue(entries.stream().anyMatch(ExportFile::isOplogEntry));
        List<ExportFile> files = entries.stream().filter(e -> !e.isOplogEntry()).collect(Collectors.toList());
        assertEquals(Set.of("orders", "my items"), files.stream().map(ExportFile::getLabel).collect(Collectors.toSet()));
        for (ExportFile file : files) {
            // The primary name and the database path both come from the folder the pair sits in.
            assertEquals("shop", file.getPrimaryName());
            assertEquals(shop, ((ExportFileBase) file).getDatabasePath());
            // Only the gzipped pair, whose secondary name starts with "my", is expected to be
            // flagged.
            assertEquals(file.getSecondaryName().startsWith("my"), file.isFlagged());
        }
    }

    @Test
    void aMissingFolderIsAnError(@TempDir Path dir) {
        assertThrows(IOException.class, () -> OplogFolderScanner.scanFolder(dir.resolve("none").toString()));
        assertThrows(IllegalArgumentException.class, () -> ExportFileBase.create(dir.resolve("shop").resolve("x.csv")));
    }
}
