package t3.restore.key;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.util.Pair;

import org.bson.Document;

/**
 * A size-limited cache that maps {@link DocumentKey} to a pair of {@link Document} instances.
 * <p>
 * Automatically evicts the eldest entry once the maximum size is exceeded.
 */
public class DocumentPairCache extends LinkedHashMap<DocumentKey, Pair<Document, Document>> {

    /**
     * Adds a key and its pair of documents to the cache.
     *
     * @param key   the document key (based on {@code _id})
     * @param first the first {@link Document}
     * @param second the second {@link Document}
     */
    public void addPair(DocumentKey key, Document first, Document second) {
        // Re-adding an existing key replaces its pair but keeps its original insertion position,
        // so it does not postpone eviction.
        put(key, new Pair<>(first, second));
    }

    /**
     * Checks if the given key exists in the cache.
     *
     * @param key the document key
     * @return {@code true} if present; otherwise {@code false}
     */
    public boolean hasKey(DocumentKey key) {
        return containsKey(key);
    }

    /**
     * Returns the second {@link Document} associated with the given key.
     *
     * @param key the document key
     * @return the second {@link Document}
     */
    public Document getSecondDocument(DocumentKey key) {
        // For an absent or evicted key, get returns null and this and getFirstDocument throw
        // NullPointerException; check hasKey first.
        return get(key).getValue();
    }

    /**
     * Returns the first {@link Document} associated with the given key.
     *
     * @param key the document key
     * @return the first {@link Document}
     */
    public Document getFirstDocument(DocumentKey key) {
        // The first document is the pair's key side, the second its value side.
        return get(key).getKey();
    }

    /**
     * Enforces the max cache size by removing the eldest entry once the size exceeds 1000.
     *
     * @param eldest the eldest entry in the map
     * @return {@code true} if the eldest entry should be removed
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<DocumentKey, Pair<Document, Document>> eldest) {
        // Runs after every insertion, so the cache never holds more than 1000 entries; the 1001st
        // put drops the earliest inserted key.
        return size() > 1000;
    }

    /**
     * Creates a new empty {@link DocumentPairCache}.
     *
     * @return a new cache instance
     */
    public static DocumentPairCache create() {
        return new DocumentPairCache();
    }
}
