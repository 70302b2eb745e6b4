package t3.task.ui;

import app.schedule.ui.EditableTask;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ControlledPanel;

/**
 * The content of a task editor tab: it holds the task being edited and follows the model of its
 * unit (e.g. the data masking).
 */
public interface TaskView extends ControlledPanel {

    EditableTask getTask();

    /**
     * Called when the settings of the task change.
     */
    void onChange();

    /**
     * Called when the model of the task's unit changes.
     */
    void onModelChanged(Object source);

    @Override
    default void onEvent(Object event) {
        onModelChanged(event);
    }
}
