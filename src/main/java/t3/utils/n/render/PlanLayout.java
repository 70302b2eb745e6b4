/*
 * Lays out one execution stage as a chart. Its step snippets run left to right, joined by arrows.
 * A step with an I/O target gets a box below it, linked by an arrow whose shape shows random or
 * sequential access. Child stages are laid out recursively in sub-layouts stacked down the right
 * side, each fed by a "next stage" arrow. Figures are positioned in local lists and added as
 * children only at the end, after the overall width and height are set.
 */
package t3.utils.n.render;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;

import app.utils.TextUtils;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.PlanNode;
import t3.utils.plan.ui.ChartItem;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.Figure;
import t3.utils.plan.ui.IntPair;

public class PlanLayout extends t3.utils.plan.ui.base.LayoutFigure
    implements t3.utils.plan.ui.chart.ChartContainer {

  public PlanLayout(Figure vertex) {
    super(vertex);
  }

  public void layoutPlan(t3.utils.plan.ExecutionStage q) {
    int x = 0;
    int y = 0;
    List<StepNode> nodes = new ArrayList<>();
    List<IoTargetNode> ioNodes = new ArrayList<>();
    List<ArrowNode> arrows = new ArrayList<>();
    List<ArrowNode> nextStageArrows = new ArrayList<>();
    List<Figure> labels = new ArrayList<>();
    List<LabelNode> ioCount = new ArrayList<>();
    List<PlanLayout> stages = new ArrayList<>();

    // These remember the last step, its I/O arrow and its I/O box, so they can be shifted after
    // child stages are placed.
    StepNode prvNode = null;
    ArrowNode prvArrow = null;

    IoTargetNode prvIoNode = null;
    ArrowNode prvNextStageArrow = null;

    List<PlanNode> snippets = q.buildStageList();
    // Within this loop, x moves to the right edge of the last placed figure and y tracks the
    // lowest bottom seen.
    for (int i = 0; i < snippets.size(); i++) {
      PlanNode s = snippets.get(i);
      long docs = s.getExaminedCount();
      // The first step has no incoming arrow; each later step gets a horizontal arrow of length
      // horizontalGap() * 10 starting at the current x.
      if (i > 0) {
        ArrowNode arrow = createArrow(docs, new IntPair(horizontalGap() * 10, 0), new IntPair(0, 0));
        arrow.setX(x);
        arrow.setY(verticalGap() - arrow.getHeadSize() / 2);
        arrow.setExplanation(new t3.utils.plan.ui.ExplainMessage(
            "Stage execution step",
            "This arrow indicates processing of the documents within the same stage"));
        arrows.add(arrow);

        // A negative count means unknown, so no count label is drawn.
        if (docs >= 0) {
          CountLabel txt = createCountLabel(docs);
          txt.setX(arrow.getRight() - txt.getWidth() - horizontalGap());
          // prvNode still refers to the previous step here, because it is reassigned only after
          // this block.
          txt.setY(prvNode.getY() - arrow.getLineWidth() / 2);
          txt.setExplanation(
              new t3.utils.plan.ui.ExplainMessage(
                  "Documents examined", String.format("%d document(s)", docs)));
          labels.add(txt);
        }

        x = arrow.getRight();
        y = Math.max(y, arrow.getBottom());
      }

      StepNode node = createNode(s);
      node.setX(x);
      node.setY(0);
      nodes.add(node);
      prvNode = node;

      PlanGroup profile = s.getIoTarget();
      if (profile != null) {
        IoTargetNode ioNode =
            createIoNode(profile, node.getWidth() - horizontalGap() * 6, node.getWidth() * 2);
        // The step is widened to the I/O box if needed, so the box can be centered under it.
        if (node.getWidth() < ioNode.getWidth()) {
          node.setWidth(ioNode.getWidth());
        }
        // For example, a step at x 40 of width 200 and a box of width 160 puts the box at x 60.
        ioNode.setX(node.getX() + (node.getWidth() - ioNode.getWidth()) / 2);
        ioNode.setY(node.getBottom() + verticalGap() * 2);
        ioNodes.add(ioNode);
        prvIoNode = ioNode;

        long ioCount_ = profile.getIoCount();
        long ioBytes_ = profile.getIoBytes();

        ArrowNode arrow;
        // Random access uses a zigzag arrow that goes down half the gap, then right two-thirds of
        // the box's inner width, then down past the box top by verticalGap() plus ioHeight(count).
        if (s.isRandomAccess()) {
          arrow =
              createArrow(
                  ioCount_,
                  new IntPair(0, 0),
                  new IntPair(0, (ioNode.getY() - node.getBottom()) / 2),
                  new IntPair((ioNode.getWidth() - 2 * horizontalGap()) * 2 / 3, (ioNode.getY() - node.getBottom()) / 2),
                  new IntPair(
                      (ioNode.getWidth() - 2 * horizontalGap()) * 2 / 3,
                      ioNode.getY() - node.getBottom() + verticalGap() + ioHeight(ioCount_)));
          arrow.setX(ioNode.getX() + 2 * horizontalGap());
          arrow.setY(node.getBottom());
          arrow.setExplanation(new t3.utils.plan.ui.ExplainMessage(
              "Random I/O operation",
              String.format(
                  "The zigzag arrow indicates that the target %s is accessed in random order", profile.getType().toLowerCase())));

          if (ioCount_ >= 0) {
            ExplainMessage text1 =
                new ExplainMessage(
                    "I/O operation count",
                    String.format(
                        "%d I/O operation(s)%s",
                        ioCount_,
                        ioBytes_ >= 0
                            ? String.format(", estimated %d byte(s)", ioBytes_)
                            : ""));
            // A byte label is created only when both the I/O count and the byte estimate are
            // known.
            if (ioBytes_ >= 0) {
              LabelNode text =
                  createLabel(TextUtils.formatBytes(ioBytes_));
              text.setX(
                  arrow.getRight()
                      - (arrow.getHeadSize() - arrow.getLineWidth()) / 2
                      + horizontalGap());
              text.setY((node.getBottom() + ioNode.getY() - verticalGap()) / 2);
              text.setExplanation(text1);
              ioCount.add(text);
            }
          }
        } else {
          // If the L-shaped arrow's foot needs more room than half the box width minus 3 gaps and
          // 16, the box is widened to fit. For example, a foot of 100 with a gap of 5 gives a
          // width of 262. The step is then widened and the box recentered.
          int arrowFootLength = ArrowNode.requiredLength(ioHeight(ioCount_));
          if (arrowFootLength > ioNode.getWidth() / 2 - 3 * horizontalGap() - 16) {
            ioNode.setWidth((arrowFootLength + 3 * horizontalGap() + 16) * 2);
            if (node.getWidth() < ioNode.getWidth()) {
              node.setWidth(ioNode.getWidth());
            }
            ioNode.setX(node.getX() + (node.getWidth() - ioNode.getWidth()) / 2);
          }

          arrow =
              createArrow(
                  ioCount_,
                  new IntPair(0, 0),
                  new IntPair(0, ioNode.getY() - node.getBottom() + verticalGap() / 2 + 16),
                  new IntPair(
                      ioNode.getWidth() / 2 - 3 * horizontalGap() - 16,
                      ioNode.getY() - node.getBottom() + verticalGap() / 2 + 16));
          arrow.setX(ioNode.getX() + 2 * horizontalGap());
          arrow.setY(node.getBottom());
          arrow.setExplanation(
              new t3.utils.plan.ui.ExplainMessage(
                  "Sequential I/O operation",
                  String.format(
                      "The L-shaped arrow indicates that the target %s is accessed sequentially",
                      profile.getType().toLowerCase())));

          if (ioCount_ >= 0) {
            ExplainMessage text1 =
                new ExplainMessage(
                    "I/O operation count",
                    String.format(
                        "%d I/O operation(s)%s",
                        ioCount_,
                        ioBytes_ >= 0
                            ? String.format(", estimated %d byte(s)", ioBytes_)
                            : ""));
            if (ioBytes_ >= 0) {
              LabelNode text =
                  createLabel(TextUtils.formatBytes(ioBytes_));
              text.setX(arrow.getX() + arrow.getLineWidth() + horizontalGap());
              text.setY((node.getBottom() + ioNode.getY() - verticalGap()) / 2);
              text.setExplanation(text1);
              ioCount.add(text);
            }
          }
        }

        arrows.add(arrow);
        prvArrow = arrow;

        x = node.getRight();
        // x also moves past the most recently added byte label when that label extends further
        // right.
        if (!ioCount.isEmpty()) {
          x = Math.max(
              node.getRight(),
              ioCount.get(ioCount.size() - 1).getRight() + horizontalGap());
        }
        y = Math.max(y, ioNode.getBottom());
      } else {
        x = node.getRight();
        y = Math.max(y, node.getBottom());
        prvArrow = null;
        prvIoNode = null;
      }
    }

    // build stages
    int xx = 0;
    // xxx is the bottom of the last placed sub-layout, xx the widest one so far, and yy the y
    // where the next "next stage" arrow starts.
    int xxx = 0;
    int yy = verticalGap();

    // Reserves a gutter for the vertical arrow segments: 6 gaps plus 4 per child, e.g. 2 children
    // with a gap of 5 gives 70.
    int wallXShift = q.getChildren().isEmpty() ? 0 : (6 + q.getChildren().size() * 4) * horizontalGap();

    for (int i = 0; i < q.getChildren().size(); i++) {
      t3.utils.plan.ExecutionStage s = q.getChildren().get(i);
      long docs = s.getNReturned();

      PlanLayout stage = createSubLayout(s);

      stage.setX(x + wallXShift);
      // The first sub-layout starts at y 0; each later one goes two vertical gaps below the
      // previous sub-layout's bottom.
      stage.setY(i == 0 ? xxx : xxx + verticalGap() * 2);

      xxx = stage.getBottom();
      xx = Math.max(xx, stage.getWidth());

      stages.add(stage);

      ArrowNode arrow;
      // The first child gets a straight arrow. Each later child's arrow is routed through its own
      // vertical column, (4i + 3) gaps inside the gutter, so the columns of different children do
      // not overlap.
      if (i == 0) {
        arrow = createArrow(docs, new IntPair[] {new IntPair(wallXShift - 1, 0), new IntPair(0, 0)});
      } else {
        arrow =
            createArrow(
                docs,
                new IntPair(wallXShift - 1, stage.getY() - yy + verticalGap()),
                new IntPair(wallXShift - 1 - (4 * i + 3) * horizontalGap(), stage.getY() - yy + verticalGap()),
                new IntPair(wallXShift - 1 - (4 * i + 3) * horizontalGap(), 0),
                new IntPair(0, 0));
      }
      arrow.setX(x);
      arrow.setY(yy - arrow.getHeadSize() / 2);
      // Each arrow start moves down by at least its head size, so the arrow heads do not overlap.
      yy += Math.max(verticalGap(), arrow.getHeadSize());
      arrow.setExplanation(
          new t3.utils.plan.ui.ExplainMessage(
              "Next stage",
              "This arrow indicates transfer of the documents to the next stage"));
      nextStageArrows.add(arrow);
      prvNextStageArrow = arrow;

      if (docs >= 0) {
        CountLabel txt = createCountLabel(docs);
        txt.setX(arrow.getRight() - txt.getWidth() - horizontalGap());
        txt.setY(stage.getY() - arrow.getLineWidth() / 2);
        txt.setExplanation(
            new t3.utils.plan.ui.ExplainMessage(
                "Document count", String.format("%d document(s)", docs)));
        labels.add(txt);
      }
    }

    // stretch the last step so that all next-stage arrows start beside it
    if (prvNextStageArrow != null) {
      // h is the height the last step needs so that every next-stage arrow starts beside it.
      int h = yy - prvNextStageArrow.getHeadSize() + verticalGap();
      if (prvNode.getHeight() < h) {
        // When the last step is stretched, its I/O arrow and box move down by the same delta to
        // keep them attached.
        int delta = h - prvNode.getHeight();

        prvNode.setHeight(h);

        if (prvArrow != null) {
          prvArrow.setY(prvArrow.getY() + delta);
        }

        if (prvIoNode != null) {
          prvIoNode.setY(prvIoNode.getY() + delta);
          y = Math.max(y, prvIoNode.getBottom());
        } else {
          y = Math.max(y, prvNode.getBottom());
        }
      }
    }

    // The total width is the step row, plus the arrow gutter, plus the widest child layout.
    setWidth(x + wallXShift + xx);
    // The height is the larger of the step and I/O extent and the bottom of the stacked child
    // layouts.
    setHeight(Math.max(y, xxx));

    nodes.forEach(this::addChild);
    stages.forEach(this::addChild);
    ioNodes.forEach(this::addChild);
    arrows.forEach(this::addChild);
    nextStageArrows.forEach(this::addChild);
    ioCount.forEach(this::addChild);
    labels.forEach(this::addChild);
  }

  /**
   * Binding, event handling and painting do nothing here; the layout draws nothing of its own
   * beyond the child figures added in layoutPlan.
   */
  @Override
  public void bind(ChartItem vertex) {}

  @Override
  protected boolean handleEvent(ChartItem edge, int newW, int newH) {
    return false;
  }

  @Override
  public void paint(GC gc) {}
}
