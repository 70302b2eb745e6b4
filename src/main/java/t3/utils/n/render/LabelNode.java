/*
 * A text figure that sizes itself to its text. setText measures the string and sets the width and
 * height to match. paint draws the text at the figure's origin in the theme's "text" color,
 * falling back to black.
 */
package t3.utils.n.render;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.gui.theming.Theme;
import t3.utils.plan.ui.ChartItem;
import t3.utils.plan.ui.Figure;

public class LabelNode extends t3.utils.plan.ui.base.TextFigure
    implements t3.utils.plan.ui.chart.ChartContainer {

  public LabelNode(Figure vertex) {
    super(vertex);
  }

  @Override
  public void setText(String text) {
    super.setText(text);

    Point size = measureText(text);
    setWidth(size.x);
    setHeight(size.y);
  }

  @Override
  public void bind(ChartItem edge) {
    // Casts the item to ChartNode, so binding any other ChartItem type throws ClassCastException.
    attachTo((t3.utils.plan.ui.chart.ChartNode) edge);
  }

  @Override
  public void paint(GC gc) {
    gc.setForeground(Theme.getColor("text", getSystemColor2(SWT.COLOR_BLACK)));
    setupGc(gc);
    gc.drawText(getText(), 0, 0);
  }
}
