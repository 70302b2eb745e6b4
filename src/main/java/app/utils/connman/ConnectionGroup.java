package app.utils.connman;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The folder path a connection string carries in its 3t group option: folder names, outermost
 * first, each URL-encoded and joined by commas, e.g. "Team%2CA,Prod" gives ["Team,A", "Prod"].
 */
public class ConnectionGroup {

    private final List<String> path;

    private ConnectionGroup(List<String> path) {
        this.path = path;
    }

    /**
     * No folder path.
     */
    public static ConnectionGroup defaults() {
        return new ConnectionGroup(Collections.emptyList());
    }

    /**
     * Reads the value of the group option; "" gives no folder path.
     */
    public static ConnectionGroup parse(String value) {
        if (value == null || value.isEmpty()) {
            return defaults();
        }
        List<String> path = new ArrayList<>();
        for (String folder : value.split(",")) {
            if (!folder.isEmpty()) {
                path.add(URLDecoder.decode(folder, StandardCharsets.UTF_8));
            }
        }
        return new ConnectionGroup(path);
    }

    public List<String> getPath() {
        return path;
    }
}
