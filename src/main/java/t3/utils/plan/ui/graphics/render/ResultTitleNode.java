package t3.utils.plan.ui.graphics.render;

import t3.utils.n.render.LabelNode;
import t3.utils.plan.ui.LayoutNode;

/**
 * Title of the graphical plan view where the documents leave the plan ("Result" or "Failure").
 */
public class ResultTitleNode extends LabelNode {

    public ResultTitleNode(LayoutNode parent) {
        super(parent);
    }
}
