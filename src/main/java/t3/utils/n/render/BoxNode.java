package t3.utils.n.render;

import org.eclipse.swt.graphics.GC;

import t3.utils.graphics.Panel;
import t3.utils.plan.ui.ChartItem;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.chart.ChartContainer;

/**
 * A bordered box of rows stacked one under the other and centred: the base of the step and the
 * collection or index boxes.
 */
public abstract class BoxNode extends LayoutNode implements Panel, ChartContainer {

  protected BoxNode(LayoutNode parent) {
    super(parent);
  }

  @Override
  public void bind(ChartItem item) {
    attach((UiStage) item);
  }

  /**
   * Stacks the rows and takes the size of the widest row and all rows together.
   */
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

  /**
   * A wider box keeps its rows centred.
   */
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
