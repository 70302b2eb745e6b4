package t3.eldanex.gui.index.rules;

import t3.eldanex.gui.index.model.IndexInfo;

/**
 * Rules of what the index manager may do with an index.
 */
public final class IndexRules {

    private IndexRules() {
    }

    /**
     * The _id index (and a clustered collection's index) is kept by the server: it can be viewed
     * but not dropped, edited, hidden or copied. No index (null) counts as one, so nothing is done
     * to it.
     */
    public static boolean isSystemIndex(IndexInfo index) {
        return index == null || "_id_".equals(index.getName()) || "Clustered".equals(index.getType());
    }
}
