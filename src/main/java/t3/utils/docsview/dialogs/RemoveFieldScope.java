package t3.utils.docsview.dialogs;

/**
 * The documents a field is removed from, in the order the remove field dialog lists them; the
 * index of a scope is its position in that list.
 */
public enum RemoveFieldScope {
    REMOVE_FROM_CURR_DOC("Remove from the current document"),
    REMOVE_FROM_ALL_DOCS("Remove from all documents of the collection"),
    REMOVE_FROM_DOCS_MATCHING_QUERY("Remove from the documents matching the query");

    private final String description;

    RemoveFieldScope(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return ordinal();
    }
}
