/*
 * Adds box layout to a renderable. layout grows the height by the top and bottom margins, pushes
 * each child down by the top margin, widens to at least the given width plus the side margins, and
 * then centers the children horizontally. Margins come from the shared character size: half a
 * character high above and below, and two characters wide on each side.
 */
package t3.utils.graphics;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

import t3.utils.gui.theming.Theme;
import t3.utils.plan.ui.LayoutNode;

public interface Panel extends Renderable {
	int getWidth();
	void setWidth(int width);

	int getHeight();
	void setHeight(int height);
	
	@SuppressWarnings("rawtypes")
	List getChildren();

	@SuppressWarnings("unchecked")
	default void layout(int width) {
		resetLayout();
		setHeight(getHeight() + getTopMargin() + getBottomMargin());
		for (LayoutNode child : (List<LayoutNode>) getChildren()) {
			child.setY(child.getY() + getTopMargin());
		}
		
		// Example: with a 10x16 character, content 100 wide gets side margins of 20 each, so
		// layout(80) sets the width to max(80, 140) = 140 and centers a 100-wide child at x 20.
		setWidth(Math.max(width, getWidth() + getLeftMargin() + getRightMargin()));
		centerChildren();
	}

	abstract void resetLayout();

	@SuppressWarnings("unchecked")
	default void centerChildren() {
		for (LayoutNode child : (List<LayoutNode>) getChildren()) {
			child.setX((getWidth() - child.getWidth()) / 2);
		}
	}


	default int getTopMargin() {
		return getTextHeight()/2;
	}

	default int getBottomMargin() {
		return getTextHeight()/2;
	}


	default int getLeftMargin() {
		return getTextWidth()*2;
	}

	default int getRightMargin() {
		return getTextWidth()*2;
	}


	default void drawBorder(GC gc) {
		gc.setForeground(Theme.getColor("text", getSystemColor2(SWT.COLOR_BLACK)));
		// One is subtracted from the width and height because SWT's drawRectangle covers one pixel
		// more than its size, which keeps the border inside the element.
		gc.drawRectangle(0, 0, getWidth()-1, getHeight()-1);		
	}

}
