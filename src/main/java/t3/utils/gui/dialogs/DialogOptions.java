/*
 * Holds mutable options for a message dialog in public fields, with setters that return this for
 * chaining. The defaults are an error message type, a single OK button, cancelable, enabled, and
 * no detail text.
 */
package t3.utils.gui.dialogs;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;

public class DialogOptions {
    public MessageType messageType = MessageType.ERROR;
    public String[] buttons = {IDialogConstants.OK_LABEL};
    public boolean cancelable = true;
    public String detail = null;
    public boolean enabled = true;

    public DialogOptions setMessageType(final MessageType t) {
        messageType = t;
        return this;
    }

    public DialogOptions setButtons(final String button, final String... otherButtons) {
        // At least one label is required. For example, setButtons("Yes", "No") gives ["Yes",
        // "No"], and the new array replaces the old one.
        buttons = Stream.concat(Stream.of(button), Stream.of(otherButtons)).toArray(String[]::new);
        return this;
    }

    public DialogOptions setCancelable(final boolean b) {
        cancelable = b;
        return this;
    }

    public DialogOptions setDetail(final String s) {
        detail = s;
        return this;
    }

    public DialogOptions setEnabled(final boolean b) {
        enabled = b;
        return this;
    }
}
