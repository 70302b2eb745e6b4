package t3.utils.plan.ui.graphics.render;

import t3.utils.n.render.IoTargetNode;
import t3.utils.plan.ui.LayoutNode;

/**
 * Box of the collection or index a step reads in the graphical plan view.
 */
public class IoTargetBox extends IoTargetNode {

    public IoTargetBox(LayoutNode parent) {
        super(parent);
    }
}
