package t3.utils.maps;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks on the maps that stored settings are read from.
 */
public final class MapUtil {

    private MapUtil() {
    }

    /**
     * @return the keys that the map lacks, empty when it has them all
     */
    public static Set<String> findMissingKeys(Set<String> requiredKeys, Map map) {
        Set<String> missing = new LinkedHashSet<>();
        for (String key : requiredKeys) {
            if (!map.containsKey(key)) {
                missing.add(key);
            }
        }
        return missing;
    }
}
