/*
 * Starts a restore of one collection on a background thread and reports the result through a
 * CompletableFuture. The change type picks the reader: deleted documents come from the encrypted
 * store as they were stored, and updated ones are rebuilt from the live collection and their
 * recorded changes. RestoreWorker then routes documents by the given key sets, and stop interrupts
 * the thread it runs on.
 */
package t3.restore.task;

import java.util.concurrent.CompletableFuture;

import app.update.model.ActionId;
import t3.app.storage.record.ChangeType;
import t3.restore.key.DocumentKeySet;
import vault.store.EncryptedCache;
import vault.store.StoreException;
import app.storage.pool.FileNameBuilder;
import app.utils.NamedThread;
import t3.utils.collectionview.FindPanelHost;
import app.utils.connman.OpenConnection;

public class RestoreService {
    final FindPanelHost client;
    final OpenConnection connManager;
    final String database;
    private NamedThread worker;

    public RestoreService(FindPanelHost client, OpenConnection connManager, String database) {
        this.client = client;
        this.connManager = connManager;
        this.database = database;
    }

    public CompletableFuture restore(String collection, DocumentKeySet overwriteKeys, DocumentKeySet skipKeys,
                                     DocumentKeySet insertKeys, ActionId options, ChangeType type) {
        CompletableFuture future = new CompletableFuture();
        try {
            RestoreBatchReader readerTask;
            if (type == ChangeType.Delete) {
                readerTask = new QueryBatchReader(new EncryptedCache(new FileNameBuilder(connManager, database)), collection, options);
            } else if (type == ChangeType.Update) {
                readerTask = new MongoBatchReader(new EncryptedCache(new FileNameBuilder(connManager, database)), connManager, database, collection, options);
            } else {
                // Only StoreException is caught below, so this exception leaves restore itself
                // instead of completing the future.
                throw new RuntimeException("Not supported action type: " + type);
            }
            RestoreWorker worker = new RestoreWorker(this, collection, overwriteKeys, skipKeys, insertKeys, readerTask, future);
            // Only the most recent thread is kept, so stop interrupts the restore started last.
            this.worker = new NamedThread(worker, RestoreService.class.getSimpleName());
            this.worker.start();
        } catch (StoreException e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    public void stop() {
        if (worker != null) {
            worker.interrupt();
        }
    }
}
