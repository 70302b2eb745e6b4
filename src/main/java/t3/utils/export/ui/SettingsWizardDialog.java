/*
 * A wizard dialog for the settings panel whose only change to PageContext is a starting size of
 * 520 by 460, scaled for the display.
 */
package t3.utils.export.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs2.PageContext;
import t3.utils.widgets.SwtUtils;

class SettingsWizardDialog extends PageContext {
    final ExportSettingsPanel owner;

    SettingsWizardDialog(ExportSettingsPanel owner, Shell shell, IWizard wizard) {
        super(shell, wizard);
        this.owner = owner;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(SwtUtils.scaleWidth(520), SwtUtils.scaleHeight(460));
    }
}
