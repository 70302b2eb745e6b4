package t3.utils.plan;

/**
 * One step of an execution stage as the plan view shows it: a box with a title, fed by the step
 * to its right. {@link ExecutionStage#buildStageList()} marks the stage's last step, which stands
 * for the stage itself and so carries the stage's duration.
 */
public abstract class PlanNode {

    private final ExecutionStage executionStage;

    private boolean last = false;

    protected PlanNode(ExecutionStage executionStage) {
        this.executionStage = executionStage;
    }

    public ExecutionStage getExecutionStage() {
        return executionStage;
    }

    /**
     * The title of the box; a newline starts another row.
     */
    public abstract String getTitle();

    public void markLast() {
        this.last = true;
    }

    /**
     * True for the step that stands for the whole stage (the last one).
     */
    public boolean isDefault() {
        return last;
    }

    /**
     * Milliseconds this stage added to the query, or -1 when unknown.
     */
    public long getDurationMillis() {
        return executionStage.getSelfExecutionTime();
    }

    /**
     * Documents the stage examined, or -1 when unknown.
     */
    public long getExaminedCount() {
        return executionStage.getDocsExamined();
    }

    /**
     * The collection or index this step reads, or null when it reads none.
     */
    public PlanGroup getIoTarget() {
        return null;
    }

    /**
     * Whether the I/O target is read in random order rather than sequentially.
     */
    public boolean isRandomAccess() {
        return false;
    }
}
