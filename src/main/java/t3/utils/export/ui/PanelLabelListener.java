package t3.utils.export.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click on the title of the output preview folds the preview away again, as a
 * double-click on its title bar does (PanelDoubleClickListener).
 */
class PanelLabelListener extends MouseAdapter {
	final ExportUnitTab owner;

	PanelLabelListener(ExportUnitTab owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.showPreview();
	}
}
