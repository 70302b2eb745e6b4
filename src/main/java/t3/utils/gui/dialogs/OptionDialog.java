package t3.utils.gui.dialogs;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A message box with buttons of the caller's choice that returns the index of the button pressed.
 */
public final class OptionDialog {

    /** Answers kept for the session under the dialog's title, for dialogs built as remembered. */
    private static final Map<String, Integer> rememberedAnswers = new HashMap<>();

    private OptionDialog() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Opens the dialog and returns the index of the pressed button. Closing it without a button
     * gives -1 when it is cancellable, otherwise the index of the last button. A remembered dialog
     * opens once per title and then returns the first answer again.
     */
    public static int showType(Shell shell, String title, String text, Builder options) {
        if (options.remembered && rememberedAnswers.containsKey(title)) {
            return rememberedAnswers.get(title);
        }
        MessageDialog dialog = new MessageDialog(shell, title, null, text, options.type.id, 0, options.buttons);
        int answer = dialog.open();
        if (answer < 0 || answer >= options.buttons.length) {
            answer = options.cancellable ? -1 : options.buttons.length - 1;
        }
        if (options.remembered) {
            rememberedAnswers.put(title, answer);
        }
        return answer;
    }

    /** The look and behaviour of an option dialog. */
    public static final class Builder {
        private MessageType type = MessageType.INFORMATION;
        private String[] buttons = { "OK" };
        private boolean remembered;
        private boolean cancellable = true;

        public Builder setType(MessageType type) {
            this.type = type;
            return this;
        }

        public Builder setButtons(String... buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder setRemembered(boolean remembered) {
            this.remembered = remembered;
            return this;
        }

        public Builder setCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }
    }
}
