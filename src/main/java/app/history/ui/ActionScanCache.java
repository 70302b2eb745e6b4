package app.history.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.update.model.ActionId;
import t3.history.batch.BatchJob;

/**
 * The scans of the history tab's actions, kept by action id, so that showing the conflicts again
 * or restoring an action reuses its last scan. A reload of the history clears them.
 */
class ActionScanCache {

    private final Map<ActionId, SnapshotKey> entries = new HashMap<>();

    /**
     * Keeps the scan (a BatchJob, as the scans hand it on) as the latest one of its action.
     */
    void store(Object scan) {
        BatchJob job = (BatchJob) scan;
        entries.put(job.getActionId(), new SnapshotKey(this, job, System.currentTimeMillis()));
    }

    Optional<BatchJob> find(ActionId action) {
        SnapshotKey entry = entries.get(action);
        return entry == null ? Optional.empty() : Optional.of(entry.collectionHistory);
    }

    void clear() {
        entries.clear();
    }
}
