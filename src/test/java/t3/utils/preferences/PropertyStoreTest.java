/*
 * Tests PropertyStore, which keeps each named group of settings in a properties file in the folder
 * given by the system property app.dataDir. Before each test that property points at a fresh
 * temporary folder, and afterwards it is cleared, so tests share no files and leave no folder
 * setting behind for other tests. The first test saves a top-level value and a value in a section,
 * then reads both back through a new store with the same name. The second test checks what the
 * getters return for bad or removed values.
 */
package t3.utils.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings stores are files in the user's settings folder.
 */
class PropertyStoreTest {

    @TempDir
    Path dataDir;

    @BeforeEach
    void useTempDataDir() {
        // The property is set before any store is created, because forName reads it to decide
        // where the file goes.
        System.setProperty("app.dataDir", dataDir.toString());
    }

    @AfterEach
    void restoreDataDir() {
        System.clearProperty("app.dataDir");
    }

    @Test
    void savedSettingsAreReadBackFromTheFile() {
        // The store name becomes the file name, so this store is saved as ExportWizard.properties.
        PropertyStore store = PropertyStore.forName("ExportWizard");
        store.putInt("left_weight", 3);
        store.getSection("excel").putBoolean("autosize", true);
        // The check below can find the file on disk only once save has run.
        store.save();

        assertTrue(Files.isRegularFile(dataDir.resolve("ExportWizard.properties")));
        // A second store with the same name reads the saved file, which shows the values went
        // through the file and were not only held in memory.
        PropertyStore reloaded = PropertyStore.forName("ExportWizard");
        assertEquals(3, reloaded.getInt("left_weight", 0));
        assertTrue(reloaded.getSection("excel").getBoolean("autosize", false));
        // A key set in the "excel" section is kept apart from the top level, so reading autosize
        // at top level gives the default false.
        assertFalse(reloaded.getBoolean("autosize", false));
    }

    @Test
    void missingOrBrokenValuesGiveTheDefault() {
        PropertyStore store = PropertyStore.forName("Other");
        // "wide" is not a number, so getInt falls back to the default 40 instead of throwing.
        store.storeProperty("width", "wide");
        assertEquals(40, store.getInt("width", 40));
        // Storing null removes the value, and after that getString returns null.
        store.storeProperty("width", null);
        assertNull(store.getString("width"));
    }
}
