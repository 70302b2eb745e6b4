package t3.utils.plan.ui.graphics.render;

import t3.utils.n.render.PlanLayout;
import t3.utils.plan.ui.LayoutNode;

/**
 * Drawing of an execution stage with its input stages in the graphical plan view.
 */
public class PlanNode extends PlanLayout {

    public PlanNode(LayoutNode parent) {
        super(parent);
    }
}
