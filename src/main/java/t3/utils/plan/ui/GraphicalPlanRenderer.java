package t3.utils.plan.ui;

/**
 * Renderer of the graphical plan view: sizes the canvas to the stage group, paints every node at
 * the locator derived from the node it is attached to, and shows the result.
 */
public abstract class GraphicalPlanRenderer extends StageRenderer {

    /**
     * Sizes the canvas to the stage group.
     */
    public abstract void applyBounds();

    /**
     * Shows what was painted.
     */
    public abstract void flush();

    /**
     * Locator of a top-level node, at its own position.
     */
    public abstract Locator createAnchor2(LayoutNode layout);

    @Override
    public void beginRender() {
        applyBounds();
    }

    @Override
    public void render(UiStage stage) {
        paint((LayoutNode) stage, createAnchor2((LayoutNode) stage));
    }

    private void paint(LayoutNode node, Locator locator) {
        node.paintAt(locator);
        for (UiStage child : node.getChildren()) {
            paint((LayoutNode) child, locator.layoutAt2((LayoutNode) child));
        }
    }

    @Override
    public void endRender() {
        flush();
    }

    /**
     * Graphical nodes are placed by locators, so there is no origin to move.
     */
    @Override
    public void translate(int dx, int dy) {
        throw new UnsupportedOperationException("graphical plan nodes are placed by locators");
    }
}
