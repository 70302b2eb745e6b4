package t3.utils.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a source to the dataset with the left id (one-to-many on the keys), with the one-to-one
 * lookups of its conditions. The root join has no left dataset.
 */
public class Join {

    private Dataset rightSource;
    private String leftDatasetId;
    private final List<JoinKey> keys;
    private final List<JoinCondition> conditions = new ArrayList<>();

    public Join(Dataset rightSource, String leftDatasetId, List<JoinKey> keys) {
        this.rightSource = rightSource;
        this.leftDatasetId = leftDatasetId;
        this.keys = keys;
    }

    public Dataset getRightSource() {
        return rightSource;
    }

    public void setRightSource(Dataset rightSource) {
        this.rightSource = rightSource;
    }

    public String getLeftDatasetId() {
        return leftDatasetId;
    }

    void setLeftDatasetId(String leftDatasetId) {
        this.leftDatasetId = leftDatasetId;
    }

    public List<JoinKey> getKeys() {
        return keys;
    }

    public List<JoinCondition> getConditions() {
        return conditions;
    }
}
