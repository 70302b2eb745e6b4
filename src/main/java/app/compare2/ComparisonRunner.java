package app.compare2;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.ThreadFactories;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.operations.Operation;

/**
 * Controls the running of a comparsion.
 *
 */
public abstract class ComparisonRunner {

    /**
     * Common thread pool to run comparisons
     */
    private static final ExecutorService EXECUTOR =
            Executors.newFixedThreadPool(4, ThreadFactories.named("DataComp.executor"));

    /**
     * The operation of the data compare and sync run being started, or null: each comparison
     * started meanwhile shows as a child of it, which ends when the comparison does.
     */
    private Operation<?> operation;

    /**
     * All runners share one static pool of four threads, so a fifth comparison waits in the queue.
     * This class never shuts the pool down.
     */
    abstract public void start(List sources, List targets, ComparisonSet comparisonSet, TabFolderContainer tab);

    abstract public void startWithOptions(List sources, List targets, ComparisonSet comparisonSet, TabFolderContainer tab, boolean isRefresh, String aliasScript, Instant started);

    abstract public void refresh();

    public Operation<?> getOperation() {
        return operation;
    }

    public void setOperation(Operation<?> operation) {
        this.operation = operation;
    }

    /**
     * Returns the same shared executor for every instance.
     */
    public ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
