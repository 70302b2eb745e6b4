package app.utils;

import java.nio.file.Path;

/**
 * Labels for files found on disk.
 */
public final class FileLabels {

    private FileLabels() {
    }

    /**
     * The text shown for a file: its own name, without the folders above it.
     */
    public static String labelFor(Path path) {
        return path.getFileName().toString();
    }
}
