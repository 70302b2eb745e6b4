package app.history.ui;

/**
 * What is known of the restore conflicts of a history row: not checked yet, none, or some that the
 * user has to resolve.
 */
public enum ActionState {
    NOT_DEFINED,
    NO_CONFLICTS,
    CONFLICTS_EXIST
}
