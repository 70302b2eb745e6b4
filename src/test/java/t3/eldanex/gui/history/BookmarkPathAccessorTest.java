package t3.eldanex.gui.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import app.utils.NodeListMigrator;

/**
 * Bookmark files of an older version are migrated so that no two entries of one folder share a
 * name.
 */
class BookmarkPathAccessorTest {

    private static Map<String, Object> entry(String nameKey, String name, String parentId) {
        Map<String, Object> map = new HashMap<>();
        map.put(nameKey, name);
        if (parentId != null) {
            map.put("parentId", parentId);
        }
        return map;
    }

    @Test
    void duplicateNamesInOneFolderGetSuffixes() {
        List<Map<String, Object>> entries = new ArrayList<>(List.of(
                entry("name", "Report", null),
                entry("name", "Report", ""),
                entry("folder", "Report", "f1"),
                entry("name", "Report", "f1"),
                entry("name", "Other", null)));
        NodeListMigrator.migrate(entries, new BookmarkPathAccessor(null));
        // a missing and an empty parent both mean the top level
        assertEquals("Report", entries.get(0).get("name"));
        assertEquals("Report (1)", entries.get(1).get("name"));
        // the legacy "folder" key keeps the name; another folder has names of its own
        assertEquals("Report", entries.get(2).get("folder"));
        assertEquals("Report (1)", entries.get(3).get("name"));
        assertEquals("Other", entries.get(4).get("name"));
    }

    @Test
    void aStoredFolderWithoutANameGetsANumberedName() {
        FolderItem folder = FolderItem.fromMap(new HashMap<>(), new AtomicBoolean());
        assertTrue(folder.getName().endsWith(" New Folder " + LocalBookmarkStore.loadCount), folder.getName());
    }
}
