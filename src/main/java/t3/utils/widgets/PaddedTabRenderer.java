/*
 * Tab renderer that adds scaleX(40) pixels to the width of the border trim and leaves every other
 * part's trim as the theme computes it.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.graphics.Rectangle;

class PaddedTabRenderer extends ThemedTabRenderer {
final ControlTabFolder host;

public PaddedTabRenderer(ControlTabFolder host, ControlTabFolder parent, boolean withRightThinIcon) {
	super(parent, withRightThinIcon);
	this.host = host;
}

// widens the border trim
@Override
protected Rectangle computeTrim(int part, int state, int x, int y, int width, int height) {
	Rectangle trim = super.computeTrim(part, state, x, y, width, height);
	if (part == CTabFolderRenderer.PART_BORDER) {
		// E.g. a border trim 2 wide becomes 42 when scaleX(40) yields 40.
		trim.width += SwtUtils.scaleX(40);
	}
	return trim;
}

}
