/*
 * Runs batch writes on a fixed pool of two threads fed by an unbounded queue, and shares the
 * outcome with its tasks. BatchWriteTask writes the active flag and the failure reference and can
 * shut the pool down. submit throttles the caller, and finish waits for every queued write before
 * the caller reads isActive and getFailure.
 */
package t3.restore.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.pmw.tinylog.Logger;

import app.history.ui.ConflictStrategy;
import app.utils.NamedThread;
import t3.utils.collectionview.FindPanelHost;
import app.utils.connman.OpenConnection;

public class RestoreExecutor implements AutoCloseable {
    final ExecutorService executor;
    private final String collection;
    private final String database;
    private final FindPanelHost client;
    private final OpenConnection connManager;
    private final LinkedBlockingQueue queue = new LinkedBlockingQueue();
    final AtomicBoolean active = new AtomicBoolean(true);
    final AtomicReference failure = new AtomicReference();

    public RestoreExecutor(FindPanelHost client, OpenConnection connManager, String database, String collection) {
        this.client = client;
        this.connManager = connManager;
        this.database = database;
        this.collection = collection;
        // Two core threads that equal the maximum never time out, so the zero keep-alive has no
        // effect. AbortPolicy makes execute throw once the pool is shut down.
        this.executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
                queue, NamedThread.threadFactory(RestoreExecutor.class.getSimpleName()), new ThreadPoolExecutor.AbortPolicy());
    }

    public boolean isActive() {
        return active.get();
    }

    @SuppressWarnings("unchecked")
    public boolean submit(List documents, ConflictStrategy writeMode) {
        //Throttle when more than two batches are waiting
        if (queue.size() > 2) {
            // This is a single two-second pause, not a wait until the queue drains; the batch is
            // queued afterwards whatever the queue size.
            LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(2));
        }
        try {
            if (documents == null || documents.isEmpty()) {
                throw new IllegalArgumentException("Documents list is null or empty");
            }
            //Wraps a copy of the documents with the write mode into a task for the pool
            executor.execute(new BatchWriteTask(this, client, connManager, database, collection, new ArrayList(documents), writeMode));
            return true;
        } catch (Exception e) {
            Logger.error(e);
            // compareAndSet keeps an earlier failure. After a write task fails and the pool
            // rejects the next batch, getFailure still returns the write error.
            failure.compareAndSet(null, e);
            return false;
        }
    }

    @Override
    public void close() {
        try {
            if (!executor.isShutdown())
                executor.shutdown();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public boolean finish() throws InterruptedException {
        // shutdown lets already queued batches run, and awaitTermination returns once all of them
        // have finished.
        executor.shutdown();
        //infinity wait
        return executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    public Throwable getFailure() {
        return (Throwable) failure.get();
    }
}
