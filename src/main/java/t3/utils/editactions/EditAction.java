package t3.utils.editactions;

import t3.utils.fields.CommandId;
import t3.utils.gui.images.IconName;

/**
 * An action that can be executed through the UI
 */
public interface EditAction {
    /**
     * @return The description of the action for display in the UI
     */
    String getDescription();

    /**
     * @return The icon for the action for display in the UI
     */
    IconName getIcon();

    /**
     * @return The command id for the action
     */
    CommandId getCommandId();

    /**
     * Executes the action - implementation dependent on how the code interprets the action code and performs
     * the work.
     */
    void execute();
}
