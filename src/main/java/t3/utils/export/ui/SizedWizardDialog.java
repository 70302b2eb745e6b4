/*
 * A wizard dialog that keeps a reference to its export unit composite. It opens at 520 by 460,
 * with each dimension passed through SwtUtils width and height scaling.
 */
package t3.utils.export.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs2.PageContext;
import t3.utils.widgets.SwtUtils;

class SizedWizardDialog extends PageContext {
	final ExportUnitComposite owner;

	SizedWizardDialog(ExportUnitComposite owner, Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		this.owner = owner;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(SwtUtils.scaleWidth(520), SwtUtils.scaleHeight(460));
	}
}
