package t3.utils.export;

/**
 * What an import or copy does with a document whose _id already exists in the target collection.
 */
public enum InsertionMode {
    OVERWRITE_EXISTING("Overwrite documents with the same _id"),
    ALWAYS_INSERT_WITH_NEW_ID("Insert all documents with a new _id"),
    INSERT_WITH_NEW_ID_ON_CLASH("Insert documents with a new _id when the _id already exists"),
    SKIP("Skip documents with the same _id"),
    ABORT("Abort on documents with the same _id"),
    DROP_EXISTING_COLLECTION("Drop the collection first, then insert all documents");

    private final String longDescription;

    InsertionMode(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * The description shown in the choice lists.
     */
    public String toLongDescription() {
        return longDescription;
    }

    @Override
    public String toString() {
        return longDescription;
    }
}
