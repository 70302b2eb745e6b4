package t3.utils.plan.ui.graphics.render;

import t3.utils.n.render.CountLabel;
import t3.utils.plan.ui.LayoutNode;

/**
 * Document count of the graphical plan view, shown above an arrow.
 */
public class DocumentCountNode extends CountLabel {

    public DocumentCountNode(LayoutNode parent) {
        super(parent);
    }
}
