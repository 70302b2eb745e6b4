package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a name (of a folder, tab, database...) in a one-line input dialog.
 */
public class NameInputDialog extends InputDialog {

    private final boolean trim;
    private final String defaultName;

    public NameInputDialog(Shell parent, String title, String message, String initialValue, IInputValidator validator) {
        this(parent, title, message, initialValue, validator, false);
    }

    /**
     * @param trim whether the name is handed out without leading and trailing white space
     */
    public NameInputDialog(Shell parent, String title, String message, String initialValue, IInputValidator validator,
            boolean trim) {
        super(parent, title, message, initialValue, validator);
        this.trim = trim;
        this.defaultName = null;
    }

    /**
     * @param defaultName the name handed out when the user leaves the field blank
     */
    public NameInputDialog(Shell parent, String title, String message, String initialValue, String defaultName) {
        super(parent, title, message, initialValue, null);
        this.trim = true;
        this.defaultName = defaultName;
    }

    /** The entered name; the default name when the field was left blank and there is one. */
    @Override
    public String getValue() {
        String value = super.getValue();
        if (value != null && trim) {
            value = value.trim();
        }
        if (defaultName != null && (value == null || value.isEmpty())) {
            return defaultName;
        }
        return value;
    }
}
