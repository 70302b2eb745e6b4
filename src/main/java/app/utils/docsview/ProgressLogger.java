package app.utils.docsview;

/**
 * What follows the progress of a background task: an operation of the operations view, or the
 * view that waits for the task's results.
 */
public interface ProgressLogger {

    /**
     * @param workDone  how much of the task's input is processed
     * @param workTotal the size of the input; 0 when unknown
     */
    void onProgress(long workDone, long workTotal);

    /**
     * Follows the background task registered under the handle (cancelling follows it too).
     */
    void track(DocumentHandle handle);
}
