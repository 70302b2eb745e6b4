package t3.diff.result.state;

import app.comparison.CollectionConfig;
import app.utils.document.DiffStatus;

/**
 * The state of one compared pair of documents: where each side is read from, the id of each side
 * and the broad status the comparison found.
 */
public class ComparisonState {

    private DiffStatus status;
    private final CollectionConfig sourceCollectionConfig;
    private final CollectionConfig targetCollectionConfig;
    private final Object sourceId;
    private final Object targetId;

    public ComparisonState(DiffStatus status, CollectionConfig sourceCollectionConfig,
                           CollectionConfig targetCollectionConfig, Object sourceId, Object targetId) {
        this.status = status;
        this.sourceCollectionConfig = sourceCollectionConfig;
        this.targetCollectionConfig = targetCollectionConfig;
        this.sourceId = sourceId;
        this.targetId = targetId;
    }

    /**
     * The key the pair is known by: the id of the source document.
     */
    public Object getKey() {
        return sourceId;
    }

    public Object getSourceId() {
        return sourceId;
    }

    public Object getTargetId() {
        return targetId;
    }

    public CollectionConfig getSourceCollectionConfig() {
        return sourceCollectionConfig;
    }

    public CollectionConfig getTargetCollectionConfig() {
        return targetCollectionConfig;
    }

    public DiffStatus getStatus() {
        return status;
    }

    public void setStatus(DiffStatus status) {
        this.status = status;
    }
}
