package t3.utils.prefs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

/**
 * Remembered window sizes and locations, and the expanded tree nodes of dialogs, each under the
 * settings key of its window. Kept with the user's preferences. The "shell" variants are kept
 * apart from the others, for windows that remember their bounds per shell.
 */
public class WindowSettings {

    private final Map<String, int[]> sizes = new HashMap<>();
    private final Map<String, int[]> locations = new HashMap<>();
    private final Map<String, Set<String>> expanded = new HashMap<>();

    private static final String SHELL = "shell:";

    public synchronized Point getSize(String key, Point defaultSize) {
        return toPoint(sizes.get(key), defaultSize);
    }

    public synchronized void putSize(String key, Point size) {
        sizes.put(key, new int[] { size.x, size.y });
    }

    public Point getShellSize(String key, Point defaultSize) {
        return getSize(SHELL + key, defaultSize);
    }

    public void putShellSize(String key, Point size) {
        putSize(SHELL + key, size);
    }

    public synchronized Point getLocation(String key, Point defaultLocation) {
        return toPoint(locations.get(key), defaultLocation);
    }

    public synchronized void putLocation(String key, Point location) {
        locations.put(key, new int[] { location.x, location.y });
    }

    public Point getShellLocation(String key, Point defaultLocation) {
        return getLocation(SHELL + key, defaultLocation);
    }

    public void putShellLocation(String key, Point location) {
        putLocation(SHELL + key, location);
    }

    /**
     * The keys of the tree nodes that were expanded, or null when none were saved.
     */
    public synchronized Set<String> getExpandedKeys(String key) {
        Set<String> keys = expanded.get(key);
        return keys == null ? null : new HashSet<>(keys);
    }

    public synchronized void clearExpanded(String key) {
        expanded.remove(key);
    }

    private static Point toPoint(int[] xy, Point defaultPoint) {
        return xy == null ? defaultPoint : new Point(xy[0], xy[1]);
    }
}
