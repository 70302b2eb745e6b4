/*
 * Writes one batch of documents to a collection on a RestoreExecutor pool thread, using the
 * batch's conflict strategy. On an unacknowledged write or any exception, it records the failure,
 * clears the owner's active flag and shuts the owner's pool down, and RestoreWorker later reads
 * these to fail the restore.
 */
package t3.restore.task;

import java.util.List;

import org.pmw.tinylog.Logger;

import app.history.ui.ConflictStrategy;
import t3.utils.collectionview.FindPanelHost;
import app.utils.connman.OpenConnection;

class BatchWriteTask implements Runnable {
    private final FindPanelHost client;
    private final OpenConnection connManager;
    private final String database;
    private final String collection;
    private final List documents;
    private final ConflictStrategy writeMode;
    final RestoreExecutor owner;

    BatchWriteTask(RestoreExecutor owner, FindPanelHost client,
                   OpenConnection connManager, String database, String collection, List docs, ConflictStrategy writeMode) {
        this.owner = owner;
        this.client = client;
        this.connManager = connManager;
        this.database = database;
        this.collection = collection;
        this.documents = docs;
        this.writeMode = writeMode;
    }

    @Override
    public void run() {
        try {
            if (!client.getSession().insertDocuments(connManager, database, collection, documents, writeMode).wasAcknowledged()) {
                //stop accepting further batches
                owner.executor.shutdown();
                // This is thrown into the catch below, so an unacknowledged write is recorded the
                // same way as any other failure.
                throw new RuntimeException("Restore operation failed. Mongoserver didn't acknowledge request for restoring documents.");
            }
        } catch (Exception e) {
            Logger.error(e);
            //record the failure
            owner.failure.set(e);
            // Once false, the flag stays false; RestoreWorker checks it after finish and then
            // fails the future with the stored failure.
            owner.active.set(false);
            //stop accepting further batches
            owner.executor.shutdown();
            Thread.currentThread().interrupt();
        }
    }
}
