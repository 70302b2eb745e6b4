package t3.history.storage.journal.tracking;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The collections whose history is being deleted right now (emptying or purging runs in the
 * background); the history tab refuses changes to such a collection until the delete is over.
 */
public final class OperationTracker {

    private static final Set<String> runningDeletes = ConcurrentHashMap.newKeySet();

    private OperationTracker() {
    }

    /** Whether a delete runs on the history of the collection. */
    public static boolean isDeleteRunning(String collectionName) {
        return collectionName != null && runningDeletes.contains(collectionName);
    }

    /** Marks a delete on the history of the collection as started. */
    public static void deleteStarted(String collectionName) {
        runningDeletes.add(collectionName);
    }

    /** Marks the delete on the history of the collection as over. */
    public static void deleteFinished(String collectionName) {
        runningDeletes.remove(collectionName);
    }
}
