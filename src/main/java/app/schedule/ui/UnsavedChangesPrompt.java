/*
 * Asks the user whether to save a task with unsaved changes before its tab closes, and records the
 * answer on the shared CloseEvent: discardAll suppresses further prompts and cancelled stops the
 * close. Once discardAll is set, later calls with the same event return at once, so one answer
 * covers every tab that shares that event.
 */
package app.schedule.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import app.utils.CloseEvent;
import t3.utils.fields.CommandId;
import t3.utils.gui.dialogs.UnsavedChoice;
import t3.utils.gui.dialogs.UnsavedChoicePrompt;
import t3.utils.widgets.SwtUtils;

public class UnsavedChangesPrompt {

    public static void promptToSaveChanges(Composite parent, CloseEvent event, EditableTask window) {
        if ((event.discardAll)) {
            return;
        }

        SwtUtils.bringToFront(parent);

        String displayName = window.getTaskName();
        // An unnamed or blank task falls back to its type's description, e.g. "CSV Import".
        if (StringUtils.isBlank(displayName))
            displayName = window.getTaskType().getDescription();

        String noPromptKeyComb = CommandId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();

        // With a tabCount of 3 the title reads "Close 3 tabs".
        String title = event.multipleTabs ? ("Close " + event.tabCount + " tabs") : "Close tab";

        UnsavedChoice choice = UnsavedChoicePrompt.show(parent.getShell(), title,
                (displayName == null ? "The current (unnamed) task" : "Task '" + displayName + "'") +
                        " contains unsaved changes." +
                        "\n\nWould you like to save the changes now?" +
                        "\n\n(Use " + noPromptKeyComb + " to close a tab without being prompted to save.)",
                        event.multipleTabs);

        boolean save = false;
        // A choice not listed here leaves both flags unset and skips saving.
        switch (choice) {
            case DISCARD_ALL:
                event.discardAll = true;
                break;
            case CANCEL:
                event.cancelled = true;
                break;
            case SAVE:
                save = true;
                break;
        }

        if (save) {
            // If saveChanges returns false, the close is cancelled and the tab stays open.
            if (!window.saveChanges(false)) {
                event.cancelled = true;
            }
        }
    }

}
