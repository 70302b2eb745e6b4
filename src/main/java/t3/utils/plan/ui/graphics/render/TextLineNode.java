package t3.utils.plan.ui.graphics.render;

import t3.utils.n.render.LabelNode;
import t3.utils.plan.ui.LayoutNode;

/**
 * One row of text in a box of the graphical plan view.
 */
public class TextLineNode extends LabelNode {

    public TextLineNode(LayoutNode parent) {
        super(parent);
    }
}
