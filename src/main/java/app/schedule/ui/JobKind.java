package app.schedule.ui;

/**
 * What a licence check of a task is for: running it now or scheduling it.
 */
public enum JobKind {
    JOB_EXECUTION,
    JOB_SCHEDULING
}
