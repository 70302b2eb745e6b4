package t3.task.ui;

import app.schedule.ui.EditableTask;

/**
 * The content of a task editor tab: it holds the task being edited.
 */
public interface TaskPanelHolder {

    EditableTask getTaskPanel();

    /**
     * Called when the settings of the task change.
     */
    void markDirty();
}
