package t3.eldanex.gui.reschema;

/**
 * What a Reschema source reads from; stored by name with the source.
 */
public enum SourceType {
    SINGLE_COLLECTION,
    /** One collection with the documents of other collections merged in (see MergeQuery). */
    MERGED_COLLECTION
}
