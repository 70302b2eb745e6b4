package t3.eldanex.gui.repository;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.utils.FileStore;

/**
 * Every put and remove rewrites the whole file from snapshot(). If the write returns false, the
 * in-memory change is undone and an Exception is thrown.
 */
public class FileRepository extends InMemoryRepository {

    protected final FileStore fileStore;
    protected final Path file;


    public FileRepository(FileStore fileStore, Path file) throws Exception {
        this.fileStore = fileStore;
        this.file = file;

        // Runs inside the constructor, so an overriding load executes before any subclass field
        // initializers.
        initialize();
    }

    private void initialize() throws Exception {
        createFileIfMissing();
        // Replaces the map set by the superclass constructor before anything is loaded.
        entries = new ConcurrentHashMap<>();
        // no entries need to be loaded if file size is 0.
        if (file.toFile().length() == 0) return;
        // no entries need to be loaded if file read returns null.
        if (fileStore.read(file) == null) return;

        // The file is read a second time here, separately from the null check above.
        load(fileStore.read(file));

    }

    protected void load(Map map) throws Exception {
        for (Object obj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            this.entries.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Seeds a missing file with an empty map so later reads find valid content. A failure aborts
     * construction.
     */
    private void createFileIfMissing() throws Exception {
        if (!file.toFile().exists()) {
            try {
                fileStore.write(file, new ConcurrentHashMap());
            } catch (Exception e) {
                String errorMsg = "Unable to create file " + file.toAbsolutePath() + ".";
                Logger.error(errorMsg, e);
                throw new Exception(errorMsg, e);
            }
        }
    }

    @Override
    public void put(String key, Object entry) throws Exception {
        // Kept for rollback. Null means the key was absent, since ConcurrentHashMap holds no null
        // values.
        Object oldEntry = entries.get(key);

        entries.put(key, entry);
        if (!fileStore.write(file, snapshot())) {
            // failed to update file.

            // revert to the old entry, if there is an old entry for the same key.
            if (oldEntry != null) {
                entries.put(key, oldEntry);
            }
            // remove from entries otherwise.
            else {
                entries.remove(key);
            }

            String errorMsg = "Failed to save to " + file.toAbsolutePath();
            Logger.error(errorMsg);
            throw new Exception(errorMsg);
        }
    }

    @Override
    public void remove(String key) throws Exception {
        if (!entries.containsKey(key)) {
            Logger.debug("Cannot remove from the repository because key-value pair for the given key not found.");
            return;
        }
        // Kept so the removal can be undone if the write fails.
        Object entry = entries.get(key);
        entries.remove(key);

        if (!fileStore.write(file, snapshot())) {
            // failed to update file.
            // revert the removal when there is a previous entry for the key.
            if (entry != null) {
                entries.put(key, entry);
            }

            String errorMsg = "Failed to remove from " + file.toAbsolutePath();
            Logger.error(errorMsg);
            throw new Exception(errorMsg);
        }

    }

    protected Map snapshot() {
        // Shallow copy: the stored entry objects are shared with the live map.
        return new ConcurrentHashMap(entries);
    }
}
