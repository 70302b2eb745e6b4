package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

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

    /** Listens for the user's edits in the inputs under the control: typing, ticking, choosing. */
    private static void watch(Control control, DirtyFlagListener listener) {
        if (control instanceof Text || control instanceof StyledText || control instanceof Combo
                || control instanceof Spinner) {
            control.addListener(SWT.Modify, listener);
        }
        if (control instanceof Combo || control instanceof List || control instanceof Spinner
                || control instanceof Button && (control.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0) {
            control.addListener(SWT.Selection, listener);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                watch(child, listener);
            }
        }
    }

    /** The dialog's button with the id (IDialogConstants...), for panels that enable it. */
    @Override
    public Button getButton(int id) {
        return super.getButton(id);
    }

    @Override
    protected void cancelPressed() {
        if (dirty && !MessageDialog.openQuestion(getShell(), "Discard Changes", "Discard the changes you made?")) {
            return;
        }
        super.cancelPressed();
    }
}
