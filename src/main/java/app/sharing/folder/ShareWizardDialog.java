package app.sharing.folder;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.gui.dialogs2.Direction;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.widgets.SwtUtils;

/**
 * Wizard dialog that cannot be closed while it advances from an {@link AbstractWizardPage}. The navigation buttons are
 * disabled for that time as well.
 */
public class ShareWizardDialog extends PageContext {
    /**
     * Creates a wizard dialog on the given parent shell with the given wizard.
     *
     * @param parentShell the parent shell
     * @param newWizard   the wizard this dialog is working on
     */
    public ShareWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    /**
     * Creates a wizard dialog on the given parent shell with the given wizard.
     *
     * @param parentShell    the parent shell
     * @param newWizard      the wizard this dialog is working on
     */
    public ShareWizardDialog(Shell parentShell, IWizard newWizard, boolean staticSequence) {
        super(parentShell, newWizard, staticSequence);
    }

    /**
     * Creates a wizard dialog on the given parent shell with the given wizard.
     *
     * @param parentShell    the parent shell
     * @param newWizard      the wizard this dialog is working on
     * @param direction      the direction to use in creating the dialog
     */
    public ShareWizardDialog(Shell parentShell, IWizard newWizard, Direction direction, boolean staticSequence) {
        super(parentShell, newWizard, direction, staticSequence);
    }

    /**
     * Creates a wizard dialog on the given parent shell with the given wizard.
     *
     * @param parentShell    the parent shell
     * @param newWizard      the wizard this dialog is working on
     * @param direction      the direction to use in creating the dialog
     */
    public ShareWizardDialog(Shell parentShell, IWizard newWizard, Direction direction, boolean staticSequence, boolean hexpandContent, boolean vexpandContent) {
        super(parentShell, newWizard, direction, staticSequence, hexpandContent, vexpandContent);
    }

    @Override
    public boolean close() {
        // Closing is refused while the dialog advances from an AbstractWizardPage.
        if (closeBlocked)
            return false;
        return super.close();
    }

    @Override
    protected void performNext() {
        IWizardPage page = getCurrentPage();
        if (page instanceof AbstractWizardPage) {
            // Buttons are updated right after blocking so they are disabled during the advance.
            // The finally block lifts the block even if performNext throws, so the dialog cannot
            // stay unclosable.
            closeBlocked = true;
            updateButtons();
            try {
                super.performNext();
            } finally {
                closeBlocked = false;
                updateButtons();
            }
        } else {
            // Other pages advance without blocking close.
            super.performNext();
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        // disable buttons as required
        if (SwtUtils.isPresent(backButton)) backButton.setEnabled(backButton.getEnabled() && !closeBlocked);
        if (SwtUtils.isPresent(nextButton)) nextButton.setEnabled(nextButton.getEnabled() && !closeBlocked);
        if (SwtUtils.isPresent(finishButton)) finishButton.setEnabled(finishButton.getEnabled() && !closeBlocked);
    }

    /**
     * Opens the dialog with the given size (scaled to the display), centred on its parent.
     */
    public void setCenteredSize(int width, int height) {
        centeredSize = new Point(SwtUtils.scaleX(width), SwtUtils.scaleY(height));
    }

    @Override
    protected Point getInitialSize() {
        return centeredSize != null ? centeredSize : super.getInitialSize();
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        if (centeredSize == null) {
            return super.getInitialLocation(initialSize);
        }
        Rectangle bounds = getParentShell().getBounds();
        return new Point((bounds.width - initialSize.x) / 2 + bounds.x, (bounds.height - initialSize.y) / 2 + bounds.y);
    }

    /**
     * When set, prevents the close operation from taking place.
     */
    private boolean closeBlocked;

    /**
     * The size set by {@link #setCenteredSize}; null for the default size.
     */
    private Point centeredSize;
}
