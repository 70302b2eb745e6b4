package t3.eldanex.gui.merge;

/**
 * What the merge source wizard does with the chosen collection: replace the Reschema source with
 * it, or merge its fields into the source.
 */
public enum MergeSourceMode {
    CHANGE_SOURCE,
    MERGE
}
