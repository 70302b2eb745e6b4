package t3.utils.gui.dialogs2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the program's wizards, shown by {@link PageContext}. A wizard may name its finish
 * button ({@link #getActionLabel()}) and add buttons left of the navigation buttons
 * ({@link #createExtraButtons(Composite)}).
 */
public abstract class BaseWizard extends Wizard {

    /** The text of the finish button. */
    public String getActionLabel() {
        return IDialogConstants.FINISH_LABEL;
    }

    /**
     * Fills the area left of the navigation buttons. A wizard without extra buttons leaves the
     * area out of the button bar.
     */
    public void createExtraButtons(Composite parent) {
        if (parent.getLayoutData() instanceof GridData) {
            ((GridData) parent.getLayoutData()).exclude = true;
        }
        parent.setVisible(false);
    }

    /** Finishing needs nothing more than the pages did; callers read the results afterwards. */
    @Override
    public boolean performFinish() {
        return true;
    }
}
