package app.utils.connman;

/**
 * One step of a connection action as the progress tracker shows it. success is null while the step
 * runs. The tracker keys its rows by the object, so a step that finishes changes its own row.
 */
class ProgressUpdate {

    final String operation;
    volatile Boolean success;
    volatile Throwable error;
    volatile boolean notApplicable;
    final boolean closeDialog;

    ProgressUpdate(String operation, boolean closeDialog) {
        this.operation = operation;
        this.closeDialog = closeDialog;
    }

    @Override
    public String toString() {
        return operation + " [success=" + success + ", notApplicable=" + notApplicable + "]";
    }
}
