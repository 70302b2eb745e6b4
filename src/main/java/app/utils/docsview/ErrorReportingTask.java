package app.utils.docsview;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background task whose progress (started, finished, amount transferred out of the source size)
 * can be followed and which can be cancelled.
 */
public interface ErrorReportingTask extends Runnable, DocsViewSession {

    boolean isStarted();

    boolean isFinished();

    void cancel();

    /**
     * The size of the source, for computing the progress; 0 when unknown.
     */
    long getSourceSize();

    /**
     * How much of the source has been transferred so far.
     */
    long getTransferred();

    @Override
    default long getTotalSize() {
        return getSourceSize();
    }

    @Override
    default long getProcessedSize() {
        return getTransferred();
    }

    /**
     * A task that runs the given code once; cancelling it before it starts keeps the code from
     * running.
     */
    static ErrorReportingTask fromRunnable(Runnable runnable) {
        return new ErrorReportingTask() {
            private final AtomicBoolean started = new AtomicBoolean();
            private final AtomicBoolean finished = new AtomicBoolean();
            private final AtomicBoolean cancelled = new AtomicBoolean();

            @Override
            public void run() {
                if (cancelled.get() || !started.compareAndSet(false, true)) {
                    return;
                }
                try {
                    runnable.run();
                } finally {
                    finished.set(true);
                }
            }

            @Override
            public boolean isStarted() {
                return started.get();
            }

            @Override
            public boolean isFinished() {
                return finished.get();
            }

            @Override
            public void cancel() {
                cancelled.set(true);
            }

            @Override
            public long getSourceSize() {
                return 1;
            }

            @Override
            public long getTransferred() {
                return finished.get() ? 1 : 0;
            }
        };
    }
}
