package t3.tasks.editor;

import app.eldanex.gui.AppWindow;
import app.schedule.ui.EditableTask;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabState;

/**
 * A tab that edits a job which can be saved as a task: it holds the task being edited and its
 * saved state, can be shared and gives its state to save.
 */
public interface TaskEditorTab extends Stateful {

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
     * Whether the tab's task can be shared: it must have been saved as a task first; tells the
     * user so otherwise.
     */
    default boolean canShare() {
        if (getJobController().getTaskId() == null) {
            DialogUtils.showInfo(AppWindow.getInstance().getShell(), "Share task",
                    "Please save the task first, then share it.");
            return false;
        }
        return true;
    }

    /**
     * Tells the main window that the tab's task changed, so that its task actions follow.
     */
    default void refreshActions() {
        AppWindow.getInstance().notifyChange();
    }

    /**
     * The state of the tab to save with the session.
     */
    TabState getStateMap();

    /**
     * The session saves the tab's state of {@link #getStateMap()}.
     */
    @Override
    default StatefulFactory saveState() {
        return getStateMap();
    }
}
