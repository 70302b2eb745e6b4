package t3.utils.n.render;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.plan.ui.ChartItem;
import t3.utils.plan.ui.IntPair;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.chart.ChartContainer;

/**
 * Arrow of the graphical plan view along a polyline whose last point is the head. The points are
 * relative to the arrow's origin; the bounds leave half a head around them, so a horizontal
 * arrow placed at y - headSize/2 runs along y.
 */
public class ArrowNode extends LayoutNode implements ChartContainer {

  private final List<IntPair> points = new ArrayList<>();
  private int lineWidth = 1;
  private Color color;
  private int lineStyle = SWT.LINE_SOLID;

  public ArrowNode(LayoutNode parent) {
    super(parent);
  }

  /**
   * Size of the head of an arrow whose line is lineWidth thick.
   */
  public static int headSize(int lineWidth) {
    return 2 * lineWidth + 4;
  }

  /**
   * Length a segment needs to carry a head of the given size.
   */
  public static int requiredLength(int headSize) {
    return 2 * headSize;
  }

  public void setStyle(int lineWidth, Color color, int lineStyle) {
    this.lineWidth = lineWidth;
    this.color = color;
    this.lineStyle = lineStyle;
  }

  /**
   * Sets the path (at least two points) and sizes the arrow to enclose it.
   */
  public void setPoints(IntPair... points) {
    if (points.length < 2) {
      throw new IllegalArgumentException("expected at least two arrow path points");
    }
    this.points.clear();
    for (IntPair p : points) {
      this.points.add(p);
    }
    setWidth(maxX() - minX() + getHeadSize());
    setHeight(maxY() - minY() + getHeadSize());
  }

  public int getHeadSize() {
    return headSize(lineWidth);
  }

  public int getLineWidth() {
    return lineWidth;
  }

  private int minX() {
    return points.stream().mapToInt(p -> p.x).min().getAsInt();
  }

  private int maxX() {
    return points.stream().mapToInt(p -> p.x).max().getAsInt();
  }

  private int minY() {
    return points.stream().mapToInt(p -> p.y).min().getAsInt();
  }

  private int maxY() {
    return points.stream().mapToInt(p -> p.y).max().getAsInt();
  }

  @Override
  public void bind(ChartItem item) {
    attach((UiStage) item);
  }

  /**
   * Draws the line up to the base of the head, then the head as a filled triangle whose tip is
   * the last point.
   */
  @Override
  public void drawContent(GC gc) {
    setupGc(gc);
    final int dx = getHeadSize() / 2 - minX();
    final int dy = getHeadSize() / 2 - minY();
    final int n = points.size();
    final IntPair tip = points.get(n - 1);
    final IntPair from = points.get(n - 2);
    double ux = tip.x - from.x;
    double uy = tip.y - from.y;
    final double length = Math.max(1, Math.hypot(ux, uy));
    ux /= length;
    uy /= length;
    final double head = Math.min(getHeadSize(), length);

    final int[] line = new int[2 * n];
    for (int i = 0; i < n; i++) {
      line[2 * i] = points.get(i).x + dx;
      line[2 * i + 1] = points.get(i).y + dy;
    }
    // the line stops where the head starts
    line[2 * n - 2] = (int) Math.round(tip.x + dx - ux * head);
    line[2 * n - 1] = (int) Math.round(tip.y + dy - uy * head);

    if (color != null) {
      gc.setForeground(color);
      gc.setBackground(color);
    } else {
      gc.setBackground(gc.getForeground());
    }
    gc.setLineWidth(lineWidth);
    gc.setLineStyle(lineStyle);
    gc.drawPolyline(line);

    final double bx = tip.x + dx - ux * head;
    final double by = tip.y + dy - uy * head;
    final double half = getHeadSize() / 2.0;
    gc.setLineStyle(SWT.LINE_SOLID);
    gc.fillPolygon(new int[] {
        tip.x + dx, tip.y + dy,
        (int) Math.round(bx - uy * half), (int) Math.round(by + ux * half),
        (int) Math.round(bx + uy * half), (int) Math.round(by - ux * half) });
  }
}
