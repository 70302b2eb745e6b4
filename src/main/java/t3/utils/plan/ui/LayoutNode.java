package t3.utils.plan.ui;

import org.eclipse.swt.graphics.Point;

import t3.utils.graphics.Anchor;
import t3.utils.graphics.Renderable;

/**
 * Node of the graphical plan view: it paints itself into the canvas at the place its locator
 * gives, and remembers where, so that the node under the pointer can be found.
 */
public abstract class LayoutNode extends Figure implements Renderable {

    /** Where the node was last painted on the canvas; null before it is painted. */
    private Point location = null;

    public LayoutNode(UiStage parent) {
        super(parent);
    }

    @Override
    public LayoutNode getParentNode() {
        return this;
    }

    @Override
    public LayoutNode getNode() {
        return this;
    }

    public ExplainOutput getContent() {
        return getOutput();
    }

    public void setMessage(ExplainOutput message) {
        attachMessage(message);
    }

    /**
     * Records the canvas position the node was last painted at.
     */
    public void moveTo(Point location) {
        this.location = location;
    }

    /**
     * Horizontal spacing between drawn elements: one character.
     */
    public int horizontalGap() {
        return getTextWidth();
    }

    /**
     * Vertical spacing between drawn elements: one text line.
     */
    public int verticalGap() {
        return getTextHeight();
    }

    /**
     * Paints the node where the locator says; a node without area paints nothing.
     */
    public void paintAt(Locator locator) {
        if (getWidth() > 0 && getHeight() > 0) {
            paintAnchor((Anchor) locator);
        }
    }

    /**
     * Graphical nodes are painted by {@link GraphicalPlanRenderer} through locators (see {@link #paintAt}), not
     * drawn at a translated origin.
     */
    @Override
    protected void draw(CanvasTarget g) {
        throw new UnsupportedOperationException("graphical plan nodes are painted through locators");
    }
}
