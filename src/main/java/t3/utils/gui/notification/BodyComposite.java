/*
 * Plain composite type used as the body row of a dismissible notification.
 */
package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

public class BodyComposite extends Composite {
	BodyComposite(Composite parent, int style) {
		super(parent, style);
	}
}
