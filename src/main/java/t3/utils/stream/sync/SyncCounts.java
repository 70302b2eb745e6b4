package t3.utils.stream.sync;

/**
 * How a synchronization of documents between two sides went: the documents updated, the
 * documents removed from the other side, and the documents skipped because the other side
 * already held another document with the same _id.
 */
public class SyncCounts {

    private final int updatedCount;
    private final int removedCount;
    private final int conflictCount;

    public SyncCounts(int updatedCount, int removedCount, int conflictCount) {
        this.updatedCount = updatedCount;
        this.removedCount = removedCount;
        this.conflictCount = conflictCount;
    }

    public int getUpdatedCount() {
        return updatedCount;
    }

    public int getRemovedCount() {
        return removedCount;
    }

    public int getConflictCount() {
        return conflictCount;
    }
}
