package t3.utils.plan.ui.graphics.render;

import t3.utils.n.render.StepNode;
import t3.utils.plan.ui.LayoutNode;

/**
 * Box of one step of an execution stage in the graphical plan view.
 */
public class StepBoxNode extends StepNode {

    public StepBoxNode(LayoutNode parent) {
        super(parent);
    }
}
