package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the program's dialogs. Unless told otherwise it watches its input controls: once the
 * user has changed something (the dirty flag, set by {@link DirtyFlagListener}), Cancel asks
 * before throwing the changes away.
 */
public abstract class BaseDialog extends Dialog {

    /** Set once the user changed an input; never cleared. */
    boolean dirty;

    private final boolean trackChanges;

    protected BaseDialog(Shell parentShell) {
        this(parentShell, true);
    }

    /**
     * @param trackChanges whether Cancel asks before discarding the user's changes
     */
    protected BaseDialog(Shell parentShell, boolean trackChanges) {
        super(parentShell);
        this.trackChanges = trackChanges;
    }

    @Override
    public void create() {
        super.create();
        if (trackChanges && getDialogArea() != null) {
            watch(getDialogArea(), new DirtyFlagListener(this));
        }
    }

    private static void watch(Control control, DirtyFlagListener listener) {
        control.addListener(SWT.Modify, listener);
        if (!(control instanceof Composite) || control.getClass() != Composite.class) {
            control.addListener(SWT.Selection, listener);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                watch(child, listener);
            }
        }
    }

    @Override
    protected void cancelPressed() {
        if (dirty && !MessageDialog.openQuestion(getShell(), "Discard Changes", "Discard the changes you made?")) {
            return;
        }
        super.cancelPressed();
    }
}
