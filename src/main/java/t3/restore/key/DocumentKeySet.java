package t3.restore.key;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A wrapper around a {@link Set} of {@link DocumentKey} instances.
 * <p>
 * Provides insertion and query operations for document keys.
 */
public class DocumentKeySet implements Iterable<DocumentKey> {

    /**
     * Membership uses DocumentKey equality, so keys whose ids print the same text count as one.
     */
    private final Set<DocumentKey> keys;

    /**
     * Shares the given set without copying; changes made through either side are visible to both.
     */
    private DocumentKeySet(Set<DocumentKey> keys) {
        this.keys = keys;
    }

    private DocumentKeySet() {
        // HashSet: iteration order is unspecified and access is not synchronized.
        keys = new HashSet<>();
    }

    /**
     * Adds the specified {@link DocumentKey} to the set.
     *
     * @param key the document key to add
     */
    public void add(DocumentKey key) {
        // Adding a key with the same id text as one already present leaves the set unchanged.
        keys.add(key);
    }

    /**
     * Removes the specified {@link DocumentKey} from the set.
     *
     * @param key the document key to remove
     * @return {@code true} if the key was removed; {@code false} if not found
     */
    public boolean remove(DocumentKey key) {
        return keys.remove(key);
    }

    /**
     * Checks if the specified {@link DocumentKey} is in the set.
     *
     * @param key the document key to check
     * @return {@code true} if the key is present; otherwise {@code false}
     */
    public boolean contains(DocumentKey key) {
        return keys.contains(key);
    }

    /**
     * Checks if the key set is empty.
     *
     * @return {@code true} if the set contains no keys
     */
    public boolean isEmpty() {
        return keys.isEmpty();
    }

    /**
     * Returns the number of keys in the set.
     *
     * @return the size of the set
     */
    public int size() {
        return keys.size();
    }

    /**
     * Returns an iterator over the keys in the set.
     *
     * @return an iterator of {@link DocumentKey}
     */
    @Override
    public Iterator<DocumentKey> iterator() {
        // Removing through the iterator removes from the backing set.
        return keys.iterator();
    }

    /**
     * Wraps an existing {@link Set} of {@link DocumentKey}s into a {@code DocumentKeySet}.
     *
     * @param set the set to wrap
     * @return the wrapped {@code DocumentKeySet}
     */
    public static DocumentKeySet wrap(Set<DocumentKey> set) {
        return new DocumentKeySet(set);
    }

    /**
     * Creates an empty {@code DocumentKeySet}.
     *
     * @return a new key set
     */
    public static DocumentKeySet create() {
        return new DocumentKeySet();
    }
}
