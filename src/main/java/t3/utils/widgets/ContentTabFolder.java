/*
 * Extends the tracked tab folder so each tab can carry a BusyIndicator2 overlay, with a
 * TabContentSwitcher deciding which overlay is active or highlighted. The constructor registers
 * selection, hover-exit, mouse-move, mouse-click and resize listeners on this folder. layout
 * places each overlay over its tab after the normal layout, and detachContent disposes one overlay
 * and removes its title padding.
 */
package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import t3.eldanex.gui.shell.DataTextField;
import app.utils.gui.BusyIndicator2;

public class ContentTabFolder extends ControlTabFolder {
private static final String titlePadding = "       ";
private static final String iconPadding = "    ";
/**
 * Built in a field initializer, which runs after the super constructor but before the listeners
 * below are added, so they can all reach it.
 */
final TabContentSwitcher switcher = new TabContentSwitcher(this);

public ContentTabFolder(Composite parent) {
	super(parent, true);
	addSelectionListener(createSelectionListener(this));
	addMouseTrackListener(createTrackListener());
	addMouseMoveListener(createMouseMoveListener(this));
	addMouseListener(createMouseListener());
	addListener(SWT.Resize, createCustomListener(this));
}
public TabBuilder createItem(String text, Composite editor) {
	return new TabBuilder(this, text, editor);
}
@Override
public void layout(boolean changed, boolean all) {
	super.layout(changed, all);
	Arrays.stream(getItems()).forEach(item -> {
		if (SwtUtils.isNullOrDisposed(item)) return;
		BusyIndicator2 content = switcher.contentFor(item);
		if (SwtUtils.isNullOrDisposed(content)) return;
		// The same offset is used for x and y, so the overlay sits square in the tab's left
		// corner; e.g. tab height 30 and overlay height 16 give offset 7, placing it at (x + 7, y
		// + 7).
		int offset = (item.getBounds().height - content.getBounds().height) / 2;
		content.setLocation(item.getBounds().x + offset, item.getBounds().y + offset);
	});
}
public void detachContent(CTabItem item) {
	BusyIndicator2 content = switcher.contentFor(item);
	if (!SwtUtils.anyNullOrDisposed(item, content)) {
		content.dispose();
		// Removes the first run of seven spaces, the same width as titlePadding, that the title
		// carried for the overlay.
		item.setText(item.getText().replaceFirst("       ", ""));
		// Lays out again so the remaining overlays are moved to match the shortened titles.
		layout(true, true);
	}
}
private SelectionAdapter createSelectionListener(ContentTabFolder tab) {
	return new TabSelectionListener(this, tab);
}
private MouseTrackAdapter createTrackListener() {
	return new TabHoverExitListener(this);
}
private MouseAdapter createMouseListener() {
	return new TabCloseButtonClickListener(this);
}
private MouseMoveListener createMouseMoveListener(ContentTabFolder tab) {
	return e -> {
		CTabItem item = tab.getItem(new Point(e.x, e.y));
		// Runs on every move, with null when the pointer is over no tab, so the switcher can drop
		// an earlier preview.
		switcher.preview(item);
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof DataTextField) {
				DataTextField dataText = (DataTextField) control;
				Rectangle bounds = item.getBounds();
				// Hovered only inside a band left of the tab's right edge: x strictly between
				// right - 15 - scaleX(15) - scaleX(6) and right - 15 - scaleX(6), and y more than
				// scaleY(6) from 0 and from the tab height. With unit scaling and a tab at x 100,
				// width 120, x must be 185 to 198.
				if ((e.x > (bounds.x + bounds.width) - 15 - SwtUtils.scaleX(15) - SwtUtils.scaleX(6)) && (e.x < (bounds.x + bounds.width) - 15 - SwtUtils.scaleX(6)) && (e.y > SwtUtils.scaleY(6)) && (e.y < bounds.height - SwtUtils.scaleY(6))) {
					dataText.setHovered(true);
				} else {
					dataText.setHovered(false);
				}
			}
		}
	};
}
public Listener createCustomListener(ContentTabFolder tab) {
	return new RelayoutOnResizeListener(this, tab);
}
}
