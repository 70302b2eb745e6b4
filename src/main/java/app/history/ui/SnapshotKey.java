/*
 * Immutable holder for a scan cache, a batch job and a timestamp; it defines no equals or
 * hashCode, so instances compare by identity.
 */
package app.history.ui;

import t3.history.batch.BatchJob;

final class SnapshotKey {

    final ActionScanCache dataSource;
    final BatchJob collectionHistory;
    final long timestamp;

    public SnapshotKey(ActionScanCache dataSource, BatchJob collectionHistory, long timestamp) {
        this.dataSource = dataSource;
        this.collectionHistory = collectionHistory;
        this.timestamp = timestamp;
    }
}
