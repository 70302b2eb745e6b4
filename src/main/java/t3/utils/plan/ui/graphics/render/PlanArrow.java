package t3.utils.plan.ui.graphics.render;

import t3.utils.n.render.ArrowNode;
import t3.utils.plan.ui.LayoutNode;

/**
 * Arrow of the graphical plan view as the result view places it: by its head size and line width.
 */
public class PlanArrow extends ArrowNode {

    public PlanArrow(LayoutNode parent) {
        super(parent);
    }

    /**
     * Height the head takes across a horizontal arrow.
     */
    public int getContentHeight() {
        return getHeadSize();
    }

    /**
     * Thickness of the arrow's line.
     */
    public int getContentWidth() {
        return getLineWidth();
    }
}
