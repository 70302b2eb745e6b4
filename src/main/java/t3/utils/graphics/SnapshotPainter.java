/*
 * Paints elements by rendering each one into an offscreen image and copying that onto the
 * PlanCanvas. It also sizes the canvas from the TextBlock stage group's maximum column and row
 * counts, commits the canvas on flush, and creates Anchors for layout nodes. It reaches both the
 * canvas and the stage group through the controller and casts them to this package's types.
 */
package t3.utils.graphics;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import t3.utils.widgets.SwtUtils;
import t3.utils.plan.ui.GraphicalPlanRenderer;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.Locator;

public class SnapshotPainter extends GraphicalPlanRenderer {
	
	
	@Override
	public void applyBounds() {
		TextBlock block = (TextBlock)getController().getStageGroup();
		getCanvas().setSize(block.getMaxColumnCount(), block.getMaxRowCount());
	}
	
	
	/**
	 * Renders the element into an offscreen image and draws the result on the canvas at the given position.
	 */
	public void paintSnapshot(Renderable renderable, Point newPosition) {
		int width = renderable.getWidth();
		int height = renderable.getHeight();
		Color bg = renderable.getBackgroundColor();
		Image source = new Image(renderable.getDisplay(), width, height);
		try {
			GC gc = new GC(source);
			try {
				// Filling with the element's background before drawContent gives the image an
				// opaque base.
				gc.setBackground(bg);
				gc.fillRectangle(0, 0, width, height);
				renderable.drawContent(gc);
			} finally {
				gc.dispose();
			}

			// The image from applyBackground is disposed right after drawing, and source is
			// disposed in the outer finally, so neither native image outlives this call even when
			// drawing throws.
			Image oldImage = SwtUtils.applyBackground(source, bg);
			try {
				getCanvas().drawImage(oldImage, newPosition.x, newPosition.y);
			} finally {
				oldImage.dispose();
			}
		} finally {
			source.dispose();
		}
	}


	@Override
	public void flush() {
		getCanvas().commit();
	}
	
	private PlanCanvas getCanvas() {
		return (PlanCanvas)getController().getStageWidget();
	}

	public Anchor createAnchor(LayoutNode layout) {
		// Anchors start from the layout node's own position and size, and Anchor.layoutAt offsets
		// child anchors from there.
		return new Anchor(this, 
				layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
	}

	@Override
	public Locator createAnchor2(LayoutNode layout) {
		return createAnchor(layout);
	}

}
