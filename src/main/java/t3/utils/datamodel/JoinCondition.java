package t3.utils.datamodel;

import java.util.List;

/**
 * A one-to-one lookup: the first row of the source whose key columns equal those of the dataset
 * with the given id.
 */
public class JoinCondition {

    private String datasetId;
    private final Source2 source;
    private final List<JoinKey> keys;

    public JoinCondition(String datasetId, Source2 source, List<JoinKey> keys) {
        this.datasetId = datasetId;
        this.source = source;
        this.keys = keys;
    }

    public String getDatasetId() {
        return datasetId;
    }

    void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public Source2 getSource() {
        return source;
    }

    public List<JoinKey> getKeys() {
        return keys;
    }
}
