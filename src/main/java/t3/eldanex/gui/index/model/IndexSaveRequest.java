package t3.eldanex.gui.index.model;

/**
 * What the index dialog hands back on OK: the index to create, the name of the index it replaces,
 * and whether that index is dropped first.
 */
public class IndexSaveRequest {

    private final IndexInfo indexInfo;
    private final String indexName;
    private final boolean reuse;

    public IndexSaveRequest(IndexInfo indexInfo, String indexName, boolean reuse) {
        this.indexInfo = indexInfo;
        this.indexName = indexName;
        this.reuse = reuse;
    }

    public IndexInfo getIndexInfo() {
        return indexInfo;
    }

    /** The name of the index the new one replaces. */
    public String getIndexName() {
        return indexName;
    }

    /** True when the index named by getIndexName is dropped before the new one is created. */
    public boolean isReuse() {
        return reuse;
    }
}
