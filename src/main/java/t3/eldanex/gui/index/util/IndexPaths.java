package t3.eldanex.gui.index.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

import app.utils.Platform;

/**
 * Where the index manager keeps its files of a collection: one folder per server, database and
 * collection, with the names encoded so any name makes a valid folder name.
 */
public final class IndexPaths {

    private IndexPaths() {
    }

    public static boolean isValid(String database, String collection) {
        return StringUtils.isNotBlank(database) && StringUtils.isNotBlank(collection);
    }

    public static Path relativePath(String serverId, String database, String collection) {
        return Path.of(encode(serverId), encode(database), encode(collection));
    }

    public static Path relativePath(String serverId, String database, String collection, String fileName) {
        return relativePath(serverId, database, collection).resolve(fileName);
    }

    private static String encode(String name) {
        String encoded = URLEncoder.encode(String.valueOf(name), StandardCharsets.UTF_8);
        // '*' can't be part of a Windows folder name; elsewhere the folder keeps its old name
        if (Platform.isWindows()) {
            encoded = encoded.replace("*", "%2A");
        }
        return StringUtils.containsOnly(encoded, '.') ? encoded.replace(".", "%2E") : encoded;
    }
}
