package app.utils.docsview;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.pmw.tinylog.Logger;

import app.utils.ThreadFactories;

/**
 * Passes the progress of a running background task to what follows it: twice a second while the
 * task runs, and once more when it has ended.
 */
public final class ProgressBinder {

    private static final long PERIOD_MILLIS = 500;

    private static final ScheduledExecutorService POLLER =
            Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("ProgressBinder"));

    private ProgressBinder() {
    }

    /**
     * @param logger what follows the progress
     * @param task   the task, which reports its input size and how much of it is processed
     * @param future the task's run, whose end stops the reports
     * @param handle the handle the task is registered under (for the log)
     */
    public static void bind(ProgressLogger logger, DocsViewSession task, Future<?> future, DocumentHandle handle) {
        AtomicReference<ScheduledFuture<?>> poll = new AtomicReference<>();
        poll.set(POLLER.scheduleAtFixedRate(() -> {
            logger.onProgress(task.getProcessedSize(), task.getTotalSize());
            if (future.isDone()) {
                Logger.debug("Progress of {} ended", handle);
                poll.get().cancel(false);
            }
        }, 0, PERIOD_MILLIS, TimeUnit.MILLISECONDS));
    }
}
