package t3.utils.datamodel;

import java.util.List;

/**
 * A one-to-one lookup: the first row of the source whose key columns equal those of the dataset
 * with the given id.
 */
public class JoinCondition {

    private String datasetId;
    private Dataset source;
    private List<JoinKey> keys;

    public JoinCondition(String datasetId, Dataset source, List<JoinKey> keys) {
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

    public Dataset getSource() {
        return source;
    }

    public void setSource(Dataset source) {
        this.source = source;
    }

    public List<JoinKey> getKeys() {
        return keys;
    }

    public void setKeys(List<JoinKey> keys) {
        this.keys = keys;
    }
}
