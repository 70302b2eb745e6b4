package t3.utils.n.render;

import org.eclipse.swt.graphics.GC;

import t3.utils.graphics.Panel;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.ui.ChartItem;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.chart.AggregationBuilder;

/**
 * Box for the collection or index that a step reads: its type and name, centred.
 */
public class IoTargetNode extends LayoutNode implements Panel, AggregationBuilder {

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

  @Override
  public void bind(ChartItem item) {
    attach((UiStage) item);
  }

  @Override
  public void resetLayout() {
    int y = 0;
    int width = 0;
    for (UiStage row : getChildren()) {
      row.setY(y);
      y += row.getHeight();
      width = Math.max(width, row.getWidth());
    }
    setWidth(width);
    setHeight(y);
  }

  @Override
  public void setWidth(int width) {
    super.setWidth(width);
    centerChildren();
  }

  @Override
  public void drawContent(GC gc) {
    drawBorder(gc);
  }
}
