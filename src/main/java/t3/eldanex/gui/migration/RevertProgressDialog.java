package t3.eldanex.gui.migration;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;

/**
 * Shown, without buttons, while the tables of the last live export are dropped; the editor's
 * worker closes it when the revert is done. Opening does not block.
 */
class RevertProgressDialog extends MessageDialog {
    final MigrationMappingEditor owner;

    RevertProgressDialog(MigrationMappingEditor owner, Shell parentShell, String title, Image image, String message,
            int kind, String[] buttonLabels, int defaultIndex) {
        super(parentShell, title, image, message, kind, buttonLabels, defaultIndex);
        this.owner = owner;
        setBlockOnOpen(false);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        ProgressBar bar = new ProgressBar(parent, SWT.INDETERMINATE);
        bar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return bar;
    }
}
