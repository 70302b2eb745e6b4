package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite that is immediate descendant
 * of the dialog window.
 */
public class PlainComposite extends Composite {

	PlainComposite(Composite parent, int style) {
		super(parent, style);
	}
}
