package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Gives a part of a {@link DragAndDropComposite} the composite's current tooltip when the mouse
 * enters it, so the tooltip follows changes of the selected component.
 */
class HoverTrackListener extends MouseTrackAdapter {
	final DragAndDropComposite owner;
	final Control control;
	/** Where the current value begins in the tooltip text, after the hint. */
	final int valueOffset;

	HoverTrackListener(DragAndDropComposite owner, Control control, int valueOffset) {
		this.owner = owner;
		this.control = control;
		this.valueOffset = valueOffset;
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		if (!control.isDisposed() && owner.tooltipText != null) {
			control.setToolTipText(owner.tooltipText.getString());
		}
	}
}
