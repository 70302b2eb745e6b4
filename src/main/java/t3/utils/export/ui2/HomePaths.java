/*
 * Path helpers: parse text into an optional path, and place a relative path under the user's home
 * directory.
 */
package t3.utils.export.ui2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

public class HomePaths {
    /**
     * Any exception from parsing, such as an invalid path string or a null argument, yields an
     * empty Optional.
     */
    public static Optional<Path> parsePath(String str) {
        try {
            return Optional.of(Paths.get(str));
        } catch (Exception ignore) {
        }
        return Optional.empty();
    }

    public static Path resolveAgainstHome(Path path) {
        // Null and absolute paths come back unchanged, as does any path when user.home is unset;
        // for example docs/a.json becomes <home>/docs/a.json.
        if (path != null && !path.isAbsolute()) {
            String userDir = System.getProperty("user.home");
            if (userDir != null) {
                return Paths.get(userDir, path.toString());
            }
        }
        return path;
    }
}
