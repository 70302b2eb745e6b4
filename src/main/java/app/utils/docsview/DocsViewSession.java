package app.utils.docsview;

/**
 * A background job whose state the task registry follows and which it can cancel. Jobs that
 * cannot be stopped or measured keep the defaults.
 */
public interface DocsViewSession {

    boolean isStarted();

    boolean isFinished();

    /**
     * Asks the job to stop; a job that cannot be stopped runs to its end.
     */
    default void cancel() {
        // nothing to stop
    }

    /**
     * The size of the job's input, for progress; 0 when unknown.
     */
    default long getTotalSize() {
        return 0;
    }

    /**
     * How much of the input has been processed so far.
     */
    default long getProcessedSize() {
        return 0;
    }
}
