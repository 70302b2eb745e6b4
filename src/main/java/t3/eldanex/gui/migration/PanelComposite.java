/*
 * A plain composite that only forwards its parent and style.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

public class PanelComposite extends Composite {
	public PanelComposite(Composite parent, int style) {
		super(parent, style);
	}
}
