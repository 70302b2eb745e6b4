/*
 * Plain composite type with no behaviour beyond its constructor.
 */
package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

public class PanelComposite extends Composite {
	PanelComposite(Composite parent, int style) {
		super(parent, style);
	}
}
