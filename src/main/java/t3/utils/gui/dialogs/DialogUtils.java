/*
 * Static helpers that open modal dialogs and return the pressed button index or a boolean derived
 * from it. The generic showDialog variants wrap MessageDialogWithContent and reactivate the parent
 * shell after the dialog closes. Rememberable prompts first look up a stored choice under a key in
 * AppPreferences and skip the dialog when one is found. Message boxes built through showMessage
 * are skipped while a modal is already open on the shell.
 */
package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.ExceptionMessages;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class DialogUtils {

    private DialogUtils() { //dont instantiate
    }

    /**
     * Same as the full variant, with no extra content factory.
     */
    public static int showDialog(Shell shell, String title, String message, int kind, String[] buttonLabels,
            int defaultIndex) {
        return showDialog(shell, title, message, kind, buttonLabels, defaultIndex, null);
    }

    /**
     * Blocks until the dialog closes and returns its result, then reactivates the parent shell so
     * focus goes back to it.
     */
    public static int showDialog(Shell shell, String title, String message, int kind, String[] buttonLabels,
            int defaultIndex, Function contentFactory) {
        int result = new MessageDialogWithContent(shell, title, null, message, kind, buttonLabels, defaultIndex,
                contentFactory).open();
        SwtUtils.activate(shell);
        return result;
    }

    /**
     * Content-only variant: the factory builds the body and no message text is passed.
     */
    public static int showDialog(Shell shell, String title, Function contentFactory, int kind, String[] buttonLabels,
            int defaultIndex) {
        int result = new MessageDialogWithContent(shell, title, null, null, kind, buttonLabels, defaultIndex,
                contentFactory).open();
        SwtUtils.activate(shell);
        return result;
    }

    /**
     * Like showDialog but uses MessageDialogWithDiscard, so the labels must include the Discard
     * All button text.
     */
    public static int showDiscardDialog(Shell shell, String title, String message, int kind, String[] buttonLabels,
            int defaultIndex) {
        int result = new MessageDialogWithDiscard(shell, title, null, message, kind, buttonLabels, defaultIndex).open();
        SwtUtils.activate(shell);
        return result;
    }

    /**
     * Returns true only for OK, index 0, which equals Window.OK. Cancel, index 1, is passed as the
     * button not to remember, so only an OK answer can be stored and later skip the prompt.
     */
    public static boolean askRemembered(Shell shell, String title, String message, String key) {
        return showRememberable(shell, title, message, MessageDialog.CONFIRM, key,
                new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == Window.OK;
    }

    public static int showRememberable(Shell shell, String title, String message, int kind, String key,
            String[] buttonLabels, int defaultIndex, int buttonToBeRemembered) {

        return showRemembered(shell, title, message, kind, key, buttonLabels, defaultIndex, buttonToBeRemembered, null);

    }

    public static int showRememberable(Shell shell, String title, Function contentFactory, int kind, String key,
            String[] buttonLabels, int defaultIndex, int buttonToBeRemembered) {

        return showRemembered(shell, title, null, kind, key, buttonLabels, defaultIndex, buttonToBeRemembered,
                contentFactory);
    }

    /**
     * A stored choice of zero or more is returned at once without showing anything. Otherwise a
     * toggle dialog opens; a close without a button gives SWT.DEFAULT (-1), which is returned and
     * never stored. A pressed button is stored only when the toggle is checked and its index
     * differs from buttonToBeRemembered; e.g. with OK 0, Cancel 1 and buttonToBeRemembered 1, a
     * checked OK is saved but a checked Cancel is not.
     */
    private static int showRemembered(Shell shell, String title, String message, int kind, String key,
            String[] buttonLabels, int defaultIndex, int buttonToBeRemembered, Function contentFactory) {

        int choice = AppPreferences.getInstance().getRememberedChoices().getChoice(key);
        if (choice >= 0) {
            return choice;
        }

        ToggleMessageDialog dialog = new ToggleMessageDialog(shell, title, null, message, kind, buttonLabels,
                defaultIndex, contentFactory);
        choice = dialog.open();
        if (SWT.DEFAULT == choice) {
            return choice;
        }
        boolean remember = dialog.getDontShowAgain();
        if (remember && choice != buttonToBeRemembered) {
            AppPreferences.getInstance().getRememberedChoices().setChoice(key, choice);
        }
        return choice;
    }

    /**
     * Packs two results into an IndexRange: rangeStart holds the pressed button index or
     * SWT.DEFAULT, and rangeEnd holds the index selected in the dialog, read after open() returns.
     */
    public static IndexRange showChoice(Shell shell, String title, String message, int kind, String[] buttonLabels,
            int defaultIndex, String choiceMessage, String[] choiceLabels, int choiceDefault) {

        ChoiceDialog dialog = new ChoiceDialog(shell, title, message, kind, buttonLabels, defaultIndex,
                choiceMessage, choiceLabels, choiceDefault);

        int choice = dialog.open();

        IndexRange result = new IndexRange();

        result.rangeEnd = dialog.getSelectedIndex();

        if (SWT.DEFAULT == choice) {
            result.rangeStart = choice;
        } else {
            result.rangeStart = choice;
        }

        return result;
    }

    /**
     * Returns -1 without showing anything if a modal is already open on the shell; otherwise the
     * message type is mapped to an SWT style for MessageBoxDialog.
     */
    public static int showMessage(Shell shell, MessageType type, String title, String message) {
        if (SwtUtils.isModalOpen(shell)) {
            return -1;
        }

        int style = MessageBoxDialog.styleMapper().toStyle(type);
        return MessageBoxDialog.show(shell, title, message, style);
    }

    public static int showError(Shell shell, String action, String reason) {
        return showMessage(shell, MessageType.ERROR, action, reason);
    }

    /**
     * Logs the throwable before showing it, then builds the text from message and exception via
     * ExceptionMessages.describe.
     */
    public static int showError(Shell shell, String title, String message, Throwable ex) {
        Logger.error(ex);

        return showError(shell, title, ExceptionMessages.describe(message, ex));
    }

    /**
     * Passes an empty message to describe, alongside the exception.
     */
    public static int showError(Shell shell, String title, Throwable ex) {
        return showError(shell, title, "", ex);
    }

    /**
     * Unlike showError, this variant does not log the throwable.
     */
    public static int showWarning(Shell shell, String title, String message, Throwable ex) {
        return showMessage(shell, MessageType.WARNING, title, ExceptionMessages.describe(message, ex));
    }

    public static void showWarning(Shell shell, String title, String message) {
        showWarning(shell, title, message, true);
    }

    /**
     * customMessageBox picks the application message box, which is skipped while a modal is open,
     * over JFace MessageDialog.openWarning, which has no such check here.
     */
    public static void showWarning(Shell shell, String title, String message, boolean customMessageBox) {
        if (customMessageBox) {
            showMessage(shell, MessageType.WARNING, title, message);
        } else {
            MessageDialog.openWarning(shell, title, message);
        }
    }

    /**
     * Does nothing while a modal is open on the shell; otherwise the shell is reactivated after
     * the dialog closes.
     */
    public static void showInfo(Shell shell, String title, String message) {
        if (SwtUtils.isModalOpen(shell)) {
            return;
        }
        MessageDialog.openInformation(shell, title, message);
        SwtUtils.activate(shell);
    }

    public static boolean confirmYesNo(Shell shell, String title, String message) {
        int result = showDialog(shell, title, message, MessageDialog.QUESTION,
                new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
        return result == 0;
    }

    /**
     * Returns true for Yes (0), false for No (1) and null for Cancel or any other result, such as
     * a close without a button.
     */
    public static Boolean confirmYesNoCancel(Shell shell, String title, String message) {
        int result = showDialog(shell, title, message, MessageDialog.QUESTION_WITH_CANCEL,
                new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
        SwtUtils.activate(shell);
        if (result == 0) {
            return true;
        }
        if (result == 1) {
            return false;
        }
        return null;

    }

    /**
     * Window.OK is 0, the index of the OK label, so only that button yields true.
     */
    public static boolean confirmOkCancel(Shell shell, String title, String message) {
        int result = showDialog(shell, title, message, MessageDialog.CONFIRM,
                new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
        return result == Window.OK;
    }

    public static boolean askRememberedOkCancel(Shell shell, String title, String message, String okText) {
        return showRememberedChoice(shell, title, message, okText, MessageDialog.CONFIRM);
    }

    public static boolean askRememberedYesNo(Shell shell, String title, String message, String yesLabel) {
        return showRememberedChoice(shell, title, message, yesLabel, MessageDialog.WARNING);
    }

    /**
     * Window.OK (0) serves as the default button index, making okText the default button; only
     * that first button returns true.
     */
    private static boolean showRememberedChoice(Shell shell, String title, String message, String okText, int type) {
        return showDialog(shell, title, message, type,
                new String[]{okText, IDialogConstants.CANCEL_LABEL}, Window.OK, null) == Window.OK;
    }

    /**
     * Builds a content factory for the content-aware showDialog variants: given the parent, which
     * must be a Composite for the cast to work, it creates a container with a wrapping Link that
     * shows message, spans 4 columns and grabs horizontal space, and returns the container.
     */
    public static Function createLinkContent(String message) {

        return (Function) (Object p) -> {
            Composite parent = (Composite) p;
            Composite container = new Composite(parent, SWT.NONE);
            container.setLayout(GridLayoutBuilder.create().build());

            Link link = new Link(container, SWT.WRAP);
            link.setLayoutData(GridDataBuilder.create().withSpan(4, 1).withGrab(true, false).build());
            link.setText(message);
            SwtUtils.installLinkHandler(link);

            return container;
        };
    }

}
