package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

/**
 * Keeps a map of entries in a file as XML, e.g. the saved SSH profiles. A write goes to a
 * temporary file first, so a failed write leaves the old file intact.
 */
public class FileStore {

    private final XStream xstream = new XStream();

    public FileStore() {
        xstream.allowTypesByWildcard(new String[] { "app.**", "t3.**" });
    }

    /**
     * The map in the file; null when the file is missing or empty.
     */
    public Map read(Path file) throws IOException {
        if (!Files.isRegularFile(file) || Files.size(file) == 0) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            return (Map) xstream.fromXML(in);
        }
    }

    /**
     * Replaces the file's content with the map; false when it could not be written.
     */
    public boolean write(Path file, Map entries) {
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (OutputStream out = Files.newOutputStream(temp)) {
                xstream.toXML(entries, out);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not write {0}", file);
            return false;
        }
    }
}
