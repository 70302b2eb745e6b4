package t3.tasks.ui;

import app.schedule.ui.EditableTask;

/**
 * The content of a task editor tab: it holds the task being edited.
 */
public interface TaskTab {

    EditableTask getImportWizard();

    /**
     * Called when the settings of the task change.
     */
    void markDirty();
}
