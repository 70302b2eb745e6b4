/*
 * On hover, sets the parent composite's tooltip to the text of the ExplainMessage on the node
 * under the pointer; when leaving, it clears the canvas hover state.
 */
package t3.utils.graphics;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.ExplainOutput;
import t3.utils.plan.ui.LayoutNode;

class TooltipTracker extends MouseTrackAdapter {
	final Composite parentComposite;
	final PlanCanvas canvas;

	
	TooltipTracker(PlanCanvas canvas, Composite parentComposite) {
		this.canvas = canvas;
		this.parentComposite = parentComposite;
	}

	@Override public void mouseHover(MouseEvent e) {
		String toolTopText = null;
		LayoutNode node = canvas.nodeAt(e.x, e.y);
		if (node != null) {
			ExplainOutput content = node.getContent();
			if (content instanceof ExplainMessage) {
				toolTopText = ((ExplainMessage)content).getText();
			}
		}
		// When no message is found, passing null removes any tooltip left over from an earlier
		// hover.
		parentComposite.setToolTipText(toolTopText);
		super.mouseHover(e);
	}

	public void mouseExit(MouseEvent e) {
		canvas.clearHover();
	}


}
