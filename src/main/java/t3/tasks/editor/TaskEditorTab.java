package t3.tasks.editor;

import app.schedule.ui.EditableTask;
import t3.utils.state.TabState;

/**
 * A tab that edits a job which can be saved as a task: it holds the task being edited and its
 * saved state, can be shared and gives its state to save.
 */
public interface TaskEditorTab {

    EditableTask getJobController();

    /**
     * Forgets the saved job, so that everything in the tab counts as unsaved.
     */
    void resetSavedJob();

    /**
     * Whether the tab's job may be saved as it is.
     */
    boolean isSaveAllowed();

    /**
     * Shares the tab's task with the team.
     */
    void onShare();

    /**
     * The state of the tab to save with the session.
     */
    TabState getStateMap();
}
