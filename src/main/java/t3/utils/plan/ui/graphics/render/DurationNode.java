package t3.utils.plan.ui.graphics.render;

import t3.utils.n.render.LabelNode;
import t3.utils.plan.ui.LayoutNode;

/**
 * Duration of a stage in the graphical plan view, e.g. "12 ms".
 */
public class DurationNode extends LabelNode {

    public DurationNode(LayoutNode parent) {
        super(parent);
    }

    public void setValue(long millis) {
        setText(String.format("%d ms", millis));
    }
}
