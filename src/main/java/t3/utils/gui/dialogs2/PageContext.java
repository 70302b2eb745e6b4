package t3.utils.gui.dialogs2;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that runs the program's wizards. Its progress part ({@link BaseResultsPanel}) shows
 * "blocked" notices unless the dialog's UI is locked.
 */
public class PageContext extends WizardDialog {

    /** Set while the wizard runs an operation with the UI locked; blocked notices are then kept back. */
    boolean uiLocked;

    public PageContext(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }

    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
        return new BaseResultsPanel(this, composite, layout, true);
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
