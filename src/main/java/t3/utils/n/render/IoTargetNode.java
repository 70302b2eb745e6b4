package t3.utils.n.render;

import t3.utils.plan.PlanGroup;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.LayoutNode;

/**
 * Box for the collection or index that a step reads: its type and name, centred.
 */
public class IoTargetNode extends BoxNode {

  public IoTargetNode(LayoutNode parent) {
    super(parent);
  }

  public void bind(PlanGroup target) {
    addText(target.getType());
    addText(target.getDisplayName());
    setMessage(new ExplainMessage(target.getType(), target.getDisplayName()));
  }

  /**
   * Lays the box out at least minWidth wide and at most maxWidth.
   */
  public void setOffset(int minWidth, int maxWidth) {
    layout(minWidth);
    if (getWidth() > maxWidth) {
      setWidth(maxWidth);
    }
  }
}
