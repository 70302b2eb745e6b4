package t3.tasks.ui;

import app.schedule.ui.EditableTask;
import app.utils.CloseEvent;

/**
 * The content of a task editor tab: it holds the task being edited.
 */
public interface JobFormOwner {

    EditableTask getJobForm();

    /**
     * Called when the settings of the task change.
     */
    void onModified();

    /**
     * Asked before the tab closes; it may save its changes or cancel the close through the event.
     */
    void onClose(CloseEvent event);
}
