package t3.utils.plan.ui;

/**
 * Rectangle of the canvas, in absolute canvas pixels, where a node of the graphical plan view is
 * painted; the locators of attached nodes are derived from it.
 */
public abstract class Locator {

    private final GraphicalPlanRenderer renderer;
    private final int x;
    private final int y;

    /**
     * The rectangle is given whole; painting needs only its origin, as the node brings its size.
     */
    public Locator(GraphicalPlanRenderer renderer, int x, int y, int width, int height) {
        this.renderer = renderer;
        this.x = x;
        this.y = y;
    }

    protected GraphicalPlanRenderer getRendererBase() {
        return renderer;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The canvas column of column dx of this rectangle.
     */
    public int absoluteX(int dx) {
        return x + dx;
    }

    public int absoluteY(int dy) {
        return y + dy;
    }

    /**
     * The locator of a node placed relative to this one.
     */
    public abstract Locator layoutAt2(LayoutNode layout);
}
