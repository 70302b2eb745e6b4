package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with feedback and privacy policy links that can be dismissed; dismissing runs its
 * dismiss action once (see DismissSelectionListener).
 */
abstract class SettingsParent extends Dialog {

    /** Set once the dismiss action has run. */
    boolean dismissed;

    SettingsParent(Shell parentShell) {
        super(parentShell);
    }

    /** What dismissing does, such as remembering not to show the dialog again. */
    abstract void runDismissAction();
}
