package t3.eldanex.gui.index;

import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.tasks2.Task;

/**
 * Runs when the creation of an index has ended. A failed creation keeps the index's settings for
 * the next "Add index"; a created one is listed and selected.
 */
class IndexCreatedTask extends Task {

    final IndexManagerTab owner;
    final IndexInfo index;
    final String newIndexName;
    final boolean dropExisting;
    final String existingIndexName;

    IndexCreatedTask(IndexManagerTab owner, IndexInfo index, String newIndexName, boolean dropExisting,
                      String existingIndexName) {
        this.owner = owner;
        this.index = index;
        this.newIndexName = newIndexName;
        this.dropExisting = dropExisting;
        this.existingIndexName = existingIndexName;
    }

    @Override
    public void run() {
        if (owner.isDisposed()) {
            return;
        }
        if (hasError()) {
            owner.onIndexCreationError(this.error, index);
            // A dropped index is gone even when its replacement failed.
            owner.refreshIndexes(dropExisting ? null : existingIndexName);
            owner.statusBar.showStatus("Index creation failed", IndexStatus.FAILED);
        } else {
            owner.refreshIndexes(newIndexName);
            owner.statusBar.showStatus(dropExisting ? "Index recreated successfully" : "Index created successfully",
                    IndexStatus.SUCCESS);
        }
    }
}
