package t3.core.batch;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.history.task.HistoryTask;
import app.history.task.RevertTask;
import app.history.task.SnapshotTask;
import app.history.task.UpdateTask;
import app.utils.NamedThread;
import app.utils.StoppedException;
import t3.app.storage.record.ChangeType;
import t3.history.batch.BatchJob;

/**
 * Compares the pages of a history job in the background, one page at a time: the deleted
 * documents against the live ones, the recorded update (replayed on the live document) against
 * the live one, or, for the preview of an update, the states before and after it.
 */
public class BatchController {

    /** How long a new page waits for the stopped one to end. */
    private static final long STOP_TIMEOUT_MS = 2000;

    private final BatchJob job;
    private Thread worker;

    public BatchController(BatchJob job) {
        this.job = job;
    }

    /** True while a page is being compared. */
    public synchronized boolean isBusy() {
        return worker != null && worker.isAlive();
    }

    /**
     * Compares pageSize rows of the comparison states from offset on; the future completes with
     * the job, whose results are the page's diffs, or with the error (a StoppedException after
     * close).
     */
    public synchronized CompletableFuture<BatchJob> load(int offset, int pageSize, List rows) {
        awaitStopped();
        job.setItems(rows, offset, pageSize);
        CompletableFuture<BatchJob> page = job.getFuture();
        worker = new NamedThread(createTask(), BatchController.class.getSimpleName());
        worker.start();
        return page;
    }

    /** Stops the page being compared, if any. */
    public synchronized void close() {
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
            job.fail(new StoppedException());
        }
    }

    /**
     * Waits (a little) for a stopped page to end, so that it can't hand its results to the next
     * page of the same job.
     */
    private void awaitStopped() {
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
            try {
                worker.join(STOP_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private HistoryTask createTask() {
        if (job.getMeta() == ChangeType.Delete) {
            return new SnapshotTask(job);
        }
        return job.isPreview() ? new RevertTask(job) : new UpdateTask(job);
    }
}
