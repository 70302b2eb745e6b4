package t3.eldanex.gui.history;

import java.util.List;

/**
 * Holds a list of loaded history items together with a flag telling whether the load was partial.
 */
public class ItemListResult {

    /**
     * The list of history items that were loaded.
     */
    private final List items;

    /**
     * Flag indicating whether this was a partial load.
     */
    private final boolean partial;

    /**
     * Constructs a new ItemListResult with the specified items and partial load status.
     * @param items the list of history items that were loaded
     * @param partial true if this was a partial load, false otherwise
     */
    public ItemListResult(List items, boolean partial) {
        // The list is stored as given, not copied; getItems() returns this same reference.
        this.items = items;
        this.partial = partial;
    }

    /**
     * Returns the list of history items that were loaded.
     * @return the list of history items
     */
    public List getItems() {
        return items;
    }

    /**
     * Returns whether this was a partial load operation.
     * @return true if this was a partial load, false otherwise
     */
    public boolean isPartial() {
        return partial;
    }

}
