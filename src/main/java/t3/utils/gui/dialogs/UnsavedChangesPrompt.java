package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.TextUtils;
import t3.utils.fields.CommandId;

/**
 * Presents dialogs to deal with unsaved changes.
 */
public class UnsavedChangesPrompt {

    /**
     * Asks the user what to do with unsaved changes. When the saved queries and history
     * feature is not enabled, only the file prompt is shown.
     *
     * @param shell The shell to use as the parent for this prompt.
     * @param componentName The name of the component used in the message and the first button.
     * @return The user choice.
     */
    public static SaveChoice promptUnsavedChanges(Shell shell, String componentName) {
        // Without the feature only the file prompt is shown. The null file makes its message read
        // "The current file".
        if (!AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return promptUnsavedFile(shell, null);
        }

        final String titleMessage = "Save Changes?";

        StringBuilder bodyMessageBuilder = new StringBuilder();
        bodyMessageBuilder
                .append(String.format("The current %s contains unsaved changes.\n\n", componentName))
                .append("Would you like to save the changes now?");

        // The order matches the switch below: 0 saves as the component, 1 saves as a file, 2
        // discards, 3 cancels.
        final String[] choices = new String[]{
                String.format("&Yes, save as %s", componentName),
                "&Yes, save as file",
                "&No, discard",
                IDialogConstants.CANCEL_LABEL};

        int choice = DialogUtils.showDialog(shell, titleMessage,
                appendCloseTabHint(bodyMessageBuilder), MessageDialog.QUESTION_WITH_CANCEL, choices, 0);
        switch (choice) {
            case 0:
                return SaveChoice.SAVE_AS_QUERY;
            case 1:
                return SaveChoice.SAVE_AS_FILE;
            case 2:
                return SaveChoice.DO_NOT_SAVE;
            // Cancel, Escape and closing the dialog (SWT.DEFAULT) all land here, so any other
            // index means cancel.
            default: /* Cancel */
                return SaveChoice.CANCEL;
        }
    }

    /**
     * Asks the user whether to save the changes to a file.
     *
     * @param shell The parent shell for this prompt.
     * @param targetFile The file affected by the dialog.
     * @return The user choice.
     */
    public static SaveChoice promptUnsavedFile(Shell shell, String targetFile) {
        StringBuilder message = new StringBuilder();
        message
                .append(StringUtils.isBlank(targetFile) ? "The current file" : "File '" + TextUtils.shortName(targetFile) + "'")
                .append(" contains unsaved changes.\n\n")
                .append("Would you like to save the changes now?");

        // Indexes: 0 saves to the file, 1 discards, 2 cancels.
        final String[] choices = {"&Yes, save", "&No, discard", IDialogConstants.CANCEL_LABEL};

        int choice = DialogUtils.showDialog(shell,"Save Changes?",
                appendCloseTabHint(message), MessageDialog.QUESTION, choices, 0);

        switch (choice) {
            case 0:
                return SaveChoice.SAVE_AS_FILE;
            case 1:
                return SaveChoice.DO_NOT_SAVE;
            default: /* Cancel */
                return SaveChoice.CANCEL;
        }
    }

    /**
     * Asks the user whether to save the changes to a saved item.
     *
     * @param shell The parent shell.
     * @param conId The kind of the saved item shown in the message.
     * @param queryId The name of the saved item.
     * @return The user decision on how to proceed.
     */
    public static SaveChoice promptUnsavedQuery(final Shell shell, String conId, String queryId) {
        // Example: conId "query" and queryId "Q1" give "Do you want to save the changes to the
        // saved query 'Q1'?"
        String message = String.format("Do you want to save the changes to the saved %s '%s'?", conId, queryId);
        final String[] choices = {"&Yes, save", "&No, discard", IDialogConstants.CANCEL_LABEL};

        final int choice = DialogUtils.showDialog(shell,"Save Changes?", withHint(message),
                MessageDialog.QUESTION, choices, 0);
        switch (choice) {
            case 0:
                return SaveChoice.SAVE_AS_QUERY;
            case 1:
                return SaveChoice.DO_NOT_SAVE;
            default: /* Cancel */
                return SaveChoice.CANCEL;
        }
    }

    /**
     * Appends the close tab hint to the given message.
     *
     * @param message The message to append the hint.
     * @return The message with appended close tab hint.
     */
    private static String withHint(String message) {
        // Wraps a plain String so it can use the same hint logic.
        return appendCloseTabHint(new StringBuilder(message));
    }

    /**
     * Appends the close tab hint to the current message. The hint essentially tells the
     * user how to close a tab without being prompted for a save.
     *
     * @param message The builder under construction.
     * @return The message with appended hint.
     */
    private static String appendCloseTabHint(StringBuilder message) {
        // When the command has no key binding the hint is empty and the message is left unchanged.
        String hint = CommandId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatKeyCombinations();
        if (!Strings.isNullOrEmpty(hint)) {
            message.append(String.format("\n\n(Use %s to close a tab without being prompted to save.)", hint));
        }
        return message.toString();
    }
}
