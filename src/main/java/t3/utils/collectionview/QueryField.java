package t3.utils.collectionview;

/**
 * The fields of a saved find query's document (see {@link QueryBookmarkType}).
 */
public enum QueryField {
    QUERY("query"),
    PROJECTION("projection"),
    SORT("sort"),
    LIMIT("limit"),
    SKIP("skip"),
    /** When the query was saved, in milliseconds since the epoch. */
    TIMESTAMP("timestamp"),
    ALLOW_DISK_USE("allowDiskUse"),
    COLLATION("collation");

    private final String fieldValue;

    QueryField(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    /**
     * The field's name in the query document.
     */
    public String getFieldValue() {
        return fieldValue;
    }
}
