package app.history.ui;

import java.util.concurrent.CompletableFuture;

import app.update.model.ActionId;
import app.utils.connman.OpenConnection;
import t3.app.storage.record.ChangeType;
import t3.restore.key.DocumentKeySet;
import t3.restore.task.RestoreService;
import t3.utils.collectionview.FindPanelHost;

/**
 * Restores the documents of a history action into the tab's collection, with the conflict
 * choices the user made. A restore whose conflicts are found while the tab is not shown waits
 * (pending) until the user comes back to it.
 */
class RestoreManager {

    final CollectionHistoryTab owner;
    private final RestoreService service;
    private CompletableFuture<?> running;
    private ViewParams options;
    private boolean pending;
    private boolean busy;

    RestoreManager(CollectionHistoryTab owner, FindPanelHost findHost, OpenConnection connection, String database) {
        this.owner = owner;
        this.service = new RestoreService(findHost, connection, database);
    }

    boolean isRunning() {
        return running != null && !running.isDone();
    }

    void interrupt() {
        service.stop();
    }

    void setPending(boolean pending) {
        this.pending = pending;
    }

    void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Keeps the parameters of a restore whose conflicts the user resolves later.
     */
    void schedule(ViewParams options) {
        this.options = options;
    }

    ViewParams getOptions() {
        return options;
    }

    /** True while a scheduled restore waits and no other one runs. */
    boolean canRestore() {
        return pending && !busy && options != null && !isRunning();
    }

    /**
     * Restores an action without conflicts: every document is written back as recorded.
     */
    CompletableFuture<?> restore(ActionId action, ChangeType type) {
        return start(DocumentKeySet.create(), DocumentKeySet.create(), DocumentKeySet.create(), action, type);
    }

    /**
     * Restores an action with conflicts. Applied to all, the strategy decides for every
     * conflicting document (overwrite it, skip it, insert the recorded one as new); one by one,
     * the documents chosen to overwrite overwrite the live ones, those chosen to insert as new are
     * inserted as new, and the other conflicting documents are skipped.
     */
    CompletableFuture<?> restoreResolved(ChangeType type, ActionId action, ConflictApplyMode applyMode,
                                      ConflictStrategy strategy, DocumentKeySet comparisonSet,
                                      DocumentKeySet targetSelection, DocumentKeySet sourceSelection) {
        DocumentKeySet overwrite = DocumentKeySet.create();
        DocumentKeySet skip = DocumentKeySet.create();
        DocumentKeySet insert = DocumentKeySet.create();
        if (applyMode == ConflictApplyMode.ONE_BY_ONE) {
            overwrite = sourceSelection;
            insert = targetSelection;
            skip = comparisonSet;
        } else if (strategy == ConflictStrategy.OVERWRITE_EXISTING_DOCUMENTS) {
            overwrite = comparisonSet;
        } else if (strategy == ConflictStrategy.SKIP_CONFLICTED_DOCUMENTS) {
            skip = comparisonSet;
        } else if (strategy == ConflictStrategy.ALWAYS_INSERT_AS_NEW_DOCUMENTS) {
            insert = comparisonSet;
        }
        return start(overwrite, skip, insert, action, type);
    }

    /**
     * Runs the scheduled restore with the user's choices; it is no longer pending.
     */
    CompletableFuture<?> restore(ConflictApplyMode applyMode, ConflictStrategy strategy, DocumentKeySet comparisonSet,
                              DocumentKeySet targetSelection, DocumentKeySet sourceSelection) {
        pending = false;
        return restoreResolved(options.restoreMode, options.conflictSet, applyMode, strategy, comparisonSet,
                targetSelection, sourceSelection);
    }

    private CompletableFuture<?> start(DocumentKeySet overwrite, DocumentKeySet skip, DocumentKeySet insert,
                                    ActionId action, ChangeType type) {
        running = service.restore(owner.collectionName, overwrite, skip, insert, action, type);
        return running;
    }
}
