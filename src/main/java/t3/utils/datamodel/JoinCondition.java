package t3.utils.datamodel;

import java.util.List;

/**
 * A one-to-one lookup: the first row of the source whose key columns equal those of the dataset
 * with the given id.
 */
public class JoinCondition {

    private String datasetId;
    private Source2 source;
    private List<JoinKey> keys;

    public JoinCondition(String datasetId, Source2 source, List<JoinKey> keys) {
        this.datasetId = datasetId;
        this.source = source;
        this.keys = keys;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public Source2 getSource() {
        return source;
    }

    public void setSource(Source2 source) {
        this.source = source;
    }

    public List<JoinKey> getKeys() {
        return keys;
    }

    public void setKeys(List<JoinKey> keys) {
        this.keys = keys;
    }
}
