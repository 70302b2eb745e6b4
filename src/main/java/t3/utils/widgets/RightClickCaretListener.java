/*
 * Moves the caret of a StyledText to the point of a right-button press, so later actions act at
 * the clicked spot. Any unexpected exception is logged rather than thrown out of the event.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

import app.utils.gui.TextEditorAccess;

class RightClickCaretListener extends MouseAdapter {
final StyledText text;

RightClickCaretListener(StyledText text) {
	this.text = text;
}

@Override
public void mouseDown(MouseEvent e) {
	try {
		// Button 3 is the right button; other presses are left alone.
		if (e.button != 3) return;
		if (SwtUtils.isNullOrDisposed(text)) return;
		int offset = -1;
		try {
			offset = text.getOffsetAtPoint(new Point(e.x, e.y));
		} catch (IllegalArgumentException ignored) {}
		TextEditorAccess fe = TextEditorAccess.create(text);
		if (offset == -1) {
			int lineIndex = text.getLineIndex(e.y);
			// Falls back to an offset on the clicked line when no character lies under the point.
			offset = CaretUtil.offsetAtLine(fe, lineIndex);
		}
		if (CaretUtil.isInvalidOffset(fe, offset)) {
			return;
		}
		text.setCaretOffset(offset);
	} catch (Exception ex) {
		Logger.error(ex);
	}
}
}
