/*
 * Tree drawing listener that, on Windows only, fills hot and selected rows itself instead of
 * leaving them to native drawing.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.Platform;

/**
 * Handles Windows-specific drawing issues
 */
class TreeCustomDrawListener implements Listener {

	final TreeItemFormatter formatter;

	TreeCustomDrawListener(final TreeItemFormatter formatter) {
		this.formatter = formatter;
	}

	@Override public void handleEvent(final Event event) {
		final TreeItem item = (TreeItem) event.item;
		// Hovered rows get their bounds filled with the item's own background, which hides the
		// hover highlight.
		if ((event.detail & SWT.HOT) != 0 && Platform.isWindows()) {
			final GC gc = event.gc;
			gc.setForeground(item.getForeground());
			gc.setBackground(item.getBackground());
			gc.fillRectangle(event.getBounds());
		}
		if ((event.detail & SWT.SELECTED) != 0 && Platform.isWindows()) {
			final GC gc = event.gc;
			gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(event.getBounds());
			// Clearing the SELECTED bit keeps the default selection drawing from painting over
			// this fill.
			event.detail &= ~SWT.SELECTED;
		}
		// Sets each colour to its current value, which is also done on platforms other than
		// Windows.
		item.setForeground(item.getForeground());
		item.setBackground(item.getBackground());
	}

}
