/*
 * Keeps a short list of recently used file paths per suffix in its own settings file, under the
 * key recent_elements. Each read prunes paths that are no longer regular files and saves the
 * pruned list if anything went. Each add seeds an LruSet of capacity 5 from the current list, adds
 * the path and writes the result straight back.
 */
package t3.eldanex.gui.history;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.utils.AppDataLocations;
import app.utils.SettingsMapStore;

public class RecentFilesStore {
    /**
     * Capacity given to LruSet on each add.
     */
    private final static int MAX_RECENT = 5;

    private final static String RECENT_ELEMENTS_KEY = "recent_elements";

    private final String fileSuffix;

    public RecentFilesStore(final String suffix) {
        fileSuffix = suffix;
    }

    public List getRecentFiles() {
        return loadFiles();
    }

    public void addRecentFile(final String file) {
        // A null path is ignored and the file is left untouched.
        if (file == null) {
            return;
        }

        // The set is seeded from the freshly pruned list, so stale paths are not carried into the
        // saved result.
        final LruSet fileList = new LruSet(MAX_RECENT,
                getRecentFiles());

        fileList.add(file);

        saveFiles(fileList.toList());
    }

    private List filterExisting(List files) {
        // Non-String elements throw here.
        final List existingFiles = (List) files.stream()
                .filter(fPath -> new File((String) fPath).isFile())
                .collect(Collectors.toList());
        // Rewrites the file only when something was dropped, so ordinary reads leave it alone.
        if (existingFiles.size() != files.size()) {
            saveFiles(existingFiles);
        }
        return existingFiles;
    }

    private List loadFiles() {
        final Map map = SettingsMapStore.getInstance().readMap(getSettingsPath());

        // A missing file, or a value under the key that is not a list, yields an empty immutable
        // list.
        if (map != null && map.get(RECENT_ELEMENTS_KEY) instanceof List) {
            return filterExisting((List) map.get(RECENT_ELEMENTS_KEY));
        } else {
            return Collections.emptyList();
        }
    }

    private void saveFiles(final List files) {
        final Map<String, Object> newMap = new LinkedHashMap<>();

        newMap.put(RECENT_ELEMENTS_KEY, files);

        SettingsMapStore.getInstance().writeMap(getSettingsPath(), newMap);
    }

    private Path getSettingsPath() {
        // For example, suffix "sql" gives recent-files-sql.settings, so each suffix keeps a
        // separate list.
        return AppDataLocations.resolve(String.format("recent-files-%s.settings", fileSuffix));
    }
}
