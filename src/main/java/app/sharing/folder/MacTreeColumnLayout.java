package app.sharing.folder;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.swt.widgets.Scrollable;

import app.utils.Platform;

/**
 * Subclass of TreeColumnLayout that calculates the width insetting
 * correctly on mac.
 * 
 */
public class MacTreeColumnLayout extends TreeColumnLayout {
	protected MacTreeColumnLayout() {
	}

	@Override
	protected void setColumnWidths(Scrollable control, int[] widths) {
		// Reduce the width of the first column on Mac.
		if (Platform.isMac() && widths.length > 0) {
			// Only the first column shrinks, so the total on Mac ends up 17 pixels narrower; an
			// empty width array is left alone.
			widths[0] -= 17;
		}
		super.setColumnWidths(control, widths);
	}
}
