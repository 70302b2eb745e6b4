package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the program's dialogs. Unless told otherwise it watches its input controls: once the
 * user has changed something (the dirty flag, set by {@link DirtyFlagListener}), Cancel asks
 * before throwing the changes away.
 * <p>
 * After the contents are built, {@link #initializeValues()} fills them; {@link #isReady()} tells
 * whether OK may be pressed at first.
 */
public abstract class BaseDialog extends Dialog {

    /** Set once the user changed an input; never cleared. */
    boolean dirty;

    private final boolean trackChanges;

    /** Sizes and places of the dialogs that name a settings key, kept while the program runs. */
    private static final IDialogSettings BOUNDS = new DialogSettings("dialogs");

    private String dialogTitle;

    private String settingsKey;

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
        initializeValues();
        fitHeight();
        if (trackChanges && getDialogArea() != null) {
            watch(getDialogArea(), new DirtyFlagListener(this));
        }
    }

    /**
     * Fills the controls once they are built; subclasses put their values in here. By default OK
     * is enabled when {@link #isReady()}.
     */
    protected void initializeValues() {
        Button ok = getButton(OK);
        if (ok != null) {
            ok.setEnabled(isReady());
        }
    }

    /** Whether OK may be pressed once the dialog opens; always, unless a subclass says otherwise. */
    public boolean isReady() {
        return true;
    }

    /** The text of the dialog's title bar, now or when the shell is made. */
    public void setDialogTitle(String title) {
        this.dialogTitle = title;
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (dialogTitle != null) {
            shell.setText(dialogTitle);
        }
    }

    /**
     * Remembers the dialog's size and place under key while the program runs.
     */
    protected void setSettingsKey(String key) {
        this.settingsKey = key;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        if (settingsKey == null) {
            return null;
        }
        IDialogSettings section = BOUNDS.getSection(settingsKey);
        return section != null ? section : BOUNDS.addNewSection(settingsKey);
    }

    /**
     * Gives the shell the height that its contents take at its width, where they need more than it
     * has: once {@link #initializeValues()} has filled them (the shell was sized to them as built),
     * or once the user has shown a pane (public for the listeners that show one). A longer text
     * wraps or scrolls rather than widen the shell.
     */
    public void fitHeight() {
        Shell shell = getShell();
        int height = shell.computeSize(shell.getClientArea().width, SWT.DEFAULT, true).y;
        if (height > shell.getSize().y) {
            shell.setSize(shell.getSize().x, height);
        }
    }

    /** Fits the shell to its contents after they changed. */
    protected void resizeShell() {
        Shell shell = getShell();
        shell.layout(true, true);
        shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /** Places the shell in the middle of its parent, or of its monitor without one. */
    protected void centerShell() {
        Shell shell = getShell();
        Rectangle area = shell.getParent() != null ? shell.getParent().getBounds() : shell.getMonitor().getClientArea();
        Point size = shell.getSize();
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
    }

    /**
     * Adds the subclass's own buttons to the button bar, left of the standard ones; by default a
     * {@link #createSpacer(Composite) spacer}.
     */
    protected void createExtraButtons(Composite parent) {
        createSpacer(parent);
    }

    /** An empty cell of the button bar that takes the spare width, pushing later buttons right. */
    protected void createSpacer(Composite parent) {
        ((GridLayout) parent.getLayout()).numColumns++;
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /** Enables or disables area and every control under it. */
    public void setAreaEnabled(Control area, boolean enabled) {
        area.setEnabled(enabled);
        if (area instanceof Composite) {
            for (Control child : ((Composite) area).getChildren()) {
                setAreaEnabled(child, enabled);
            }
        }
    }

    /** Public, for the listeners that close the dialog with their own code. */
    @Override
    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    /**
     * Listens for the user's edits in the inputs under the control: typing, ticking, choosing. A
     * read-only combo is chosen from by Selection alone: its Modify also follows the program's
     * setItems and select, and GTK sends it later, once the dialog is open.
     */
    private static void watch(Control control, DirtyFlagListener listener) {
        if (control instanceof Text || control instanceof StyledText || control instanceof Spinner
                || control instanceof Combo && (control.getStyle() & SWT.READ_ONLY) == 0) {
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
