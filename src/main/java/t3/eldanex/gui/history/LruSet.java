package t3.eldanex.gui.history;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A size-limited set that keeps its elements in least recently used order.
 */
public class LruSet {

    /**
     * Maximum size of the underlying LinkedHashSet.
     */
    private final int maxSize;

    /**
     * The underlying LinkedHashSet used to store the elements.
     */
    private final LinkedHashSet elements;

    /**
     * Creates a new LruSet with the specified maximum size and seeds it with
     * the specified initial elements.
     *
     * @param maxSize The maximum size of the LruSet.
     * @param initialElements The initial elements to add to the LruSet.
     */
    public LruSet(int maxSize, Collection initialElements) {
        // maxSize is not checked against the initial elements, so the set can start larger than
        // maxSize; add() never shrinks it, it only keeps the size.
        this.maxSize = maxSize;
        // LinkedHashSet keeps insertion order; a duplicate in initialElements keeps the position
        // of its first occurrence.
        this.elements = new LinkedHashSet<>(initialElements);
    }

    /**
     * Returns a list of elements in the order they were most recently used
     * (LRU first).
     * @return A list of elements in the order they were most recently used.
     */
    public List toList() {
        return new ArrayList<>(elements);
    }

    /**
     * Returns a set of elements in the order they were most recently used (LRU
     * first).
     * @return A set of elements in the order they were most recently used.
     */
    public LinkedHashSet getElements() {
        // Returns the live set; changes made through it bypass the maxSize limit.
        return elements;
    }

    /**
     * Adds an element to the LruSet. If the set is full and the element is not
     * already present, the oldest element is removed according to the LRU
     * algorithm. If the element is already present, it is moved to the most
     * recently used position.
     *
     * @param element The element to add to the LruSet.
     */
    public void add(Object element) {
        if (elements.size() < maxSize) {
            if (!elements.add(element)) {
                // Element already exists, move it to the most recent position
                moveToEnd(element);
            }
        } else {
            // At capacity, a known element is moved rather than evicting another one.
            if (!moveToEnd(element)) {
                // Element is new, remove the LRU element first
                Iterator it = elements.iterator();
                // The first element in iteration order is the least recently added or moved. With
                // maxSize 0 or less and an empty set, this call throws NoSuchElementException.
                it.next();
                it.remove();
                elements.add(element);
            }
        }
    }

    /**
     * Moves the specified element to the most recent position in the
     * LinkedHashSet.
     *
     * @param element The element to move to the most recent position.
     * @return true if the element was found and moved, false otherwise.
     */
    private boolean moveToEnd(Object element) {
        if (elements.contains(element)) {
            // Adding an element that is already present does not change LinkedHashSet order, so it
            // is removed and added again.
            elements.remove(element);
            elements.add(element);
            return true;
        }
        return false;
    }
}
