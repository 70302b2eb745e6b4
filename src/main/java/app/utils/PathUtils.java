package app.utils;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Checks on paths typed by the user.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * True when the text is non-blank and parses as a path of this file system.
     */
    public static boolean isValidPath(String path) {
        if (path == null || path.isBlank()) {
            return false;
        }
        try {
            Paths.get(path);
            return true;
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * True when the path is set and a file or folder exists there.
     */
    public static boolean exists(Path path) {
        return path != null && Files.exists(path);
    }
}
