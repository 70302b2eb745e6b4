package t3.utils.gui.dialogs2;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that runs the program's wizards. Its progress part ({@link WizardProgressMonitorPart}) shows
 * "blocked" notices unless the dialog's UI is locked; screen readers hear the Back and Next
 * buttons by name. A wizard with a static sequence goes forward only: Back stays disabled. A
 * {@link BaseWizard} names the finish button and may add buttons of its own.
 */
public class PageContext extends WizardDialog {

    /** Set while the wizard runs an operation with the UI locked; blocked notices are then kept back. */
    boolean uiLocked;

    /** The navigation buttons, once the button bar exists. */
    protected Button backButton;
    protected Button nextButton;
    protected Button finishButton;

    private final Direction direction;
    private final boolean staticSequence;
    private final boolean resizable;

    public PageContext(Shell parentShell, IWizard wizard) {
        this(parentShell, wizard, Direction.NONE, false, true, true);
    }

    public PageContext(Shell parentShell, IWizard wizard, boolean staticSequence) {
        this(parentShell, wizard, Direction.NONE, staticSequence, true, true);
    }

    public PageContext(Shell parentShell, IWizard wizard, Direction direction, boolean staticSequence) {
        this(parentShell, wizard, direction, staticSequence, true, true);
    }

    /**
     * @param direction the way the pages move on
     * @param staticSequence whether the pages go forward only
     * @param hexpandContent whether the pages take more width when the dialog is widened
     * @param vexpandContent whether the pages take more height when the dialog is heightened
     */
    public PageContext(Shell parentShell, IWizard wizard, Direction direction, boolean staticSequence,
            boolean hexpandContent, boolean vexpandContent) {
        super(parentShell, wizard);
        this.direction = direction;
        this.staticSequence = staticSequence;
        this.resizable = hexpandContent || vexpandContent;
    }

    /** The way the pages move on. */
    public Direction getDirection() {
        return direction;
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Composite extra = null;
        if (getWizard() instanceof BaseWizard) {
            extra = new Composite(parent, SWT.NONE);
            ((GridLayout) parent.getLayout()).numColumns++;
            extra.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            ((BaseWizard) getWizard()).createExtraButtons(extra);
        }
        super.createButtonsForButtonBar(parent);
        Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
        if (cancelButton != null && extra != null && extra.getVisible()) {
            // the wizard brought its own Cancel among its extra buttons
            ((GridData) cancelButton.getLayoutData()).exclude = true;
            cancelButton.setVisible(false);
        }
        backButton = getButton(IDialogConstants.BACK_ID);
        nextButton = getButton(IDialogConstants.NEXT_ID);
        finishButton = getButton(IDialogConstants.FINISH_ID);
        if (finishButton != null && getWizard() instanceof BaseWizard) {
            finishButton.setText(((BaseWizard) getWizard()).getActionLabel());
        }
        if (backButton != null) {
            backButton.getAccessible().addAccessibleListener(new BackAccessible(this));
        }
        if (nextButton != null) {
            nextButton.getAccessible().addAccessibleListener(new NextAccessible(this));
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        if (staticSequence && backButton != null && !backButton.isDisposed()) {
            backButton.setEnabled(false);
        }
    }

    @Override
    protected void nextPressed() {
        // the page's own check (AbstractWizardPage.canProceed) may keep it shown
        if (getCurrentPage() instanceof AbstractWizardPage page && !page.canProceed()) {
            return;
        }
        performNext();
    }

    /** Moves on to the next page. */
    protected void performNext() {
        super.nextPressed();
    }

    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
        return new WizardProgressMonitorPart(this, composite, layout, true);
    }

    /** Runs the operation in the dialog's progress part, the UI locked meanwhile. */
    @Override
    public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
            throws InvocationTargetException, InterruptedException {
        uiLocked = true;
        try {
            super.run(fork, cancelable, runnable);
        } finally {
            uiLocked = false;
        }
    }

    /** The dialog's button with the id (IDialogConstants...). */
    @Override
    public Button getButton(int id) {
        return super.getButton(id);
    }
}
