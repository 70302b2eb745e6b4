package app.schedule.ui;

/**
 * What a task type does with data, as its {@link TaskType} declares: it decides whether the task
 * may run against read-only connections and how a projected-out _id is handled.
 */
public enum TaskOption {
    /** None of the options below. */
    DEFAULT,
    IMPORTS_DATA,
    EXPORTS_DATA,
    /** The task ignores an _id field that was projected out. */
    IGNORES_ID_PROJECTED_OUT
}
