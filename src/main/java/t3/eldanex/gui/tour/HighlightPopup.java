/*
 * A borderless, resizable and nearly transparent popup (alpha 1 or 13 out of 255) that is laid
 * over a tour target. showHighlight sizes it to the target's bounds, or collapses it to zero size
 * at the origin for Anchor.NONE. Mouse clicks on its shell go to a DismissOnClickListener built
 * from this popup.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;

public class HighlightPopup extends PopupDialog {
	
	final Runnable onDismiss;
	
	protected HighlightPopup(Shell parent, Runnable onDismiss) {
		// Starts with zero width and height; showHighlight sets the real bounds later.
		super(parent, 0, 0);
		
		setShellStyle(SWT.NO_TRIM | SWT.RESIZE);
		
		this.onDismiss = onDismiss;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setAlpha(Platform.isWindows() ? 1 : 13);
		
		newShell.addMouseListener(new DismissOnClickListener(this));
	}

	public void showHighlight(Rectangle targetBounds, Anchor anchor) {
		if (anchor == Anchor.NONE) {
			setBounds(0, 0, 0, 0);
		} else {
			Rectangle dimensions = targetBounds;			
			applyBounds(dimensions);
		}
	}

}
