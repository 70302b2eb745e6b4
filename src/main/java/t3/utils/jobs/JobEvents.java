package t3.utils.jobs;

import java.util.Date;
import java.util.List;

/**
 * What a running map-reduce job reports to the view that shows it. The job calls these from its
 * own thread.
 */
public interface JobEvents {

    void setRunning(boolean running);

    void setStartTime(Date startTime);

    void setEndTime(Date endTime);

    /**
     * @param durationMillis how long the job ran
     */
    void setDuration(long durationMillis);

    void setInputCount(long inputCount);

    void setOutputCount(long outputCount);

    void setEmitCount(long emitCount);

    /**
     * The documents of a job whose output is inline.
     */
    void setResults(List results);

    /**
     * The collection a job wrote its output to, and its database.
     */
    void setCollectionName(String collectionName);

    void setDatabaseName(String databaseName);

    void setOutputAction(OutputAction outputAction);

    /**
     * The results can be shown: the inline documents or the output collection.
     */
    void setResultsReady(boolean resultsReady);

    /**
     * Records an error; when shown, the job counts as stopped and the view is updated.
     */
    void addError(Throwable throwable, boolean show);

    void setPinned(boolean pinned);

    void setAutoClose(boolean autoClose);

    /**
     * Shows what has been reported so far.
     */
    void refresh();

    void closeTab();

    /**
     * Asks the user whether the job may go on.
     *
     * @return whether the user agreed
     */
    boolean askPermission(String message);
}
