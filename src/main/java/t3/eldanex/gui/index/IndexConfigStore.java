/*
 * Persists the settings of a failed index build per server, database and collection, so they can
 * be loaded back later. Each configuration is the XStream XML of IndexInfo.toMap(), stored as the
 * single zip entry "3t.indexManager" in a file under the indexManager folder of the app data
 * directory. The path comes from the server id plus IndexPaths. Load, save and delete do nothing
 * unless a connection is given and IndexPaths accepts the database and collection names. The store
 * is a lazily created singleton whose root directory is fixed at construction.
 */
package t3.eldanex.gui.index;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.index.util.IndexPaths;
import app.utils.AppDataLocations;
import app.utils.XStreamSerializer;
import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.DialogUtils;

public class IndexConfigStore {

    private static IndexConfigStore instance;

    private final Path indexDirectory;

    /**
     * The root is the data directory's indexManager folder; every configuration path resolves
     * below it.
     */
    private IndexConfigStore() {
        indexDirectory = Paths.get(AppDataLocations.getDataDirectory().toString(), "indexManager");
    }

    public static IndexConfigStore getInstance() {
        if (null == instance) {
            instance = new IndexConfigStore();
        }
        return instance;
    }

    public Path getIndexDirectory() {
        return indexDirectory;
    }

    /**
     * Returns null when the connection is null, the names are rejected, or no file exists yet;
     * only an existing file is read.
     */
    public IndexInfo loadConfiguration(OpenConnection connection, String database, String collection) {
        if ((null != connection) && IndexPaths.isValid(database, collection)) {
            String serverId = connection.getDetails().getServerId();
            Path indexTreeTablePath = resolveConfigFile(serverId, database, collection);
            if (!Files.exists(indexTreeTablePath)) {
                Logger.info("Index configuration file does not exists: " + indexDirectory);
                return null;
            }

            return readConfigFile(indexTreeTablePath);
        }
        return null;
    }

    private IndexInfo readConfigFile(Path indexTreeTablePath) {
        XStream xstream = XStreamSerializer.newXStream();
        // The first zip entry must carry exactly the name saveConfiguration writes; any other
        // first entry, or none, is reported as an IllegalStateException and yields null. Any
        // exception while reading or converting is shown in a dialog, logged, and also turns into
        // null.
        try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(Files.newInputStream(indexTreeTablePath)))) {
            ZipEntry entry = zipIn.getNextEntry();
            if ((null != entry) && (entry.getName().equals("3t.indexManager"))) {
                return IndexInfo.fromMap((Map)xstream.fromXML(zipIn));

            } else {
                reportLoadError(new IllegalStateException(), indexTreeTablePath);
            }
        } catch (Exception e) {
            reportLoadError(e, indexTreeTablePath);
        }
        return null;
    }

    public void saveConfiguration(IndexInfo failedIndexConfig, OpenConnection connection, String database, String collection) {
        if ((null != connection) && IndexPaths.isValid(database, collection)) {
            try {
                String serverId = connection.getDetails().getServerId();
                Path indexConfigDirectory = resolveDirectory(serverId, database, collection);
                // Opening the output stream needs the parent folders to exist, so the
                // per-collection folder is created first.
                if (!Files.exists(indexConfigDirectory)) {
                    Files.createDirectories(indexConfigDirectory);
                }
                Path indexTreeTablePath = resolveConfigFile(serverId, database, collection);
                // Closing the zip stream at the end of this block finishes the entry and the
                // archive; a failure anywhere is only logged, so callers cannot tell whether the
                // save worked.
                try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(indexTreeTablePath)))) {
                    XStream xstream = XStreamSerializer.newXStream();
                    zipOut.putNextEntry(new ZipEntry("3t.indexManager"));
                    xstream.toXML(failedIndexConfig.toMap(), zipOut);
                }
            } catch (Exception e) {
                Logger.error("Error while capturing the failed index settings " + e);
            }
        }
    }

    public void deleteConfiguration(OpenConnection connection, String database, String collection) {
        if ((null != connection) && IndexPaths.isValid(database, collection)) {
            String serverId = connection.getDetails().getServerId();
            Path indexTreeTablePath = resolveConfigFile(serverId, database, collection);
            if (!Files.exists(indexTreeTablePath)) {
                Logger.info("Index configuration file does not exists: " + indexDirectory);
                return;
            }
            // A missing file returns early; a delete failure is logged and not rethrown.
            try {
                Files.delete(indexTreeTablePath);
            } catch (IOException e) {
                Logger.error(e, "Failed to delete index configuration from the path " + indexDirectory);
            }
        }
    }

    public Path resolveDirectory(String serverId, String database, String collection) {
        return indexDirectory.resolve(IndexPaths.relativePath(serverId, database, collection));
    }

    /**
     * Load, save and delete all use this path, so for equal arguments they meet at the same file.
     */
    public Path resolveConfigFile(String serverId, String database, String collection) {
        return indexDirectory.resolve(IndexPaths.relativePath(serverId, database, collection, "failedIndexConfiguration.properties"));
    }

    /**
     * Shows an error dialog on the main window's shell and also logs the exception with the file
     * path.
     */
    private void reportLoadError(Exception exception, Path indexTreeTablePath) {
        DialogUtils.showError(AppWindow.getInstance().getShell(), "Failed to load index configuration",
                "Unable to load file '" + indexTreeTablePath + "'", exception);
        Logger.error(exception, "Failed to load index configuration from the path " + indexTreeTablePath + " (unable to load file)");
    }
}
