/*
 * Positions a rectangle in the snapshot painter's coordinate space. paint asks the painter to draw
 * a renderable at this anchor's absolute origin, and layoutAt derives child anchors by offsetting
 * a layout node's position from this anchor's own x and y.
 */
package t3.utils.graphics;

import org.eclipse.swt.graphics.Point;

import t3.utils.plan.ui.GraphicalPlanRenderer;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.Locator;

public class Anchor extends Locator {
	
	public Anchor(SnapshotPainter editor, int x, int y, int width, int height) {
		super(editor, x, y, width, height);
	}

	protected SnapshotPainter getRenderer() {
		return (SnapshotPainter)super.getRendererBase();
	}
	
	/**
	 * The returned point is where the snapshot was drawn, so Renderable.paintAnchor can move its
	 * node there.
	 */
	public Point paint(Renderable renderable) {
		Point newPosition = new Point(
				absoluteX(0), absoluteY(0));
		getRenderer().paintSnapshot(renderable, newPosition);
		return newPosition;
	}

	public Anchor layoutAt(LayoutNode layout) {
		// Example: an anchor at (10, 20) given a node at (5, 7) sized 30x40 yields an anchor at
		// (15, 27) sized 30x40.
		return new Anchor(getRenderer(), getX() + layout.getX(), getY() + layout.getY(), layout.getWidth(), layout.getHeight());
	}

	@Override
	public Locator layoutAt2(LayoutNode layout) {
		return layoutAt(layout);
	}

	@Override
	protected GraphicalPlanRenderer getRendererBase() {
		return getRenderer();
	}

}
