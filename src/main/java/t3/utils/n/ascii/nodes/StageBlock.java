/*
 * Builds the box for one plan stage: an icon label on row 0 and one text row per title line. A
 * default stage with a known duration also gets a duration node. Last, a hover message is attached
 * whose body is the stage's execution details formatted by DocumentFormatter. The setWidth and
 * setHeight overrides keep the duration node placed against the block whenever the size changes.
 */
package t3.utils.n.ascii.nodes;

import org.bson.Document;

import t3.utils.plan.ui.base.AbstractStageBlock;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.plan.ui.ascii.AsciiNode;
import t3.utils.plan.explain.snippets.EofSnippet;
import t3.utils.plan.explain.snippets.TextMatchSnippet;
import t3.utils.plan.explain.snippets.CollectionScanSnippet;
import t3.utils.plan.explain.snippets.ShardMergeSortSnippet;
import t3.utils.plan.explain.snippets.ShardMergeSnippet;
import t3.utils.plan.explain.snippets.ProjectionSimpleSnippet;
import t3.utils.plan.explain.snippets.CollectionSnippet;
import t3.utils.plan.explain.snippets.SortStageSnippet;
import t3.utils.plan.explain.snippets.MultiIteratorSnippet;
import t3.utils.plan.explain.snippets.OrSnippet;
import t3.utils.plan.explain.snippets.ProjectionStageSnippet;
import t3.utils.plan.explain.snippets.FieldSnippet;
import t3.utils.plan.explain.snippets.IdIndexScanSnippet;
import t3.utils.plan.explain.snippets.FilterSnippet;
import t3.utils.plan.explain.snippets.LimitStageSnippet;
import t3.utils.plan.explain.snippets.SingleShardSnippet;
import t3.utils.plan.explain.snippets.DocumentScanSnippet;
import t3.utils.plan.explain.snippets.SkipSnippet;
import t3.utils.plan.explain.snippets.IndexScanSnippet;
import t3.utils.plan.explain.snippets.SubplanSnippet;
import t3.utils.plan.explain.snippets.SortKeyGeneratorSnippet;
import t3.utils.plan.explain.snippets.ProjectionDefaultSnippet;
import t3.utils.plan.explain.snippets.CountScanSnippet;
import t3.utils.plan.explain.snippets.TextSnippet;
import t3.utils.plan.explain.snippets.ShardingFilterSnippet;
import t3.utils.plan.explain.snippets.UnknownStageSnippet;
import t3.utils.n.explain.CollectionScanNode;
import t3.utils.n.explain.IndexScanNode;
import t3.utils.plan.PlanNode;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.ascii.nodes.ResultSummaryNode;
import t3.utils.format.DocumentFormatter;

public class StageBlock extends AbstractStageBlock implements AsciiNode {

    /**
     * Stays null unless populate found a default stage with a non-negative duration, which is why
     * refreshDurationPosition checks it.
     */
    private ResultSummaryNode durationNode = null;

    public StageBlock(UiStage parent) {
        super(parent);
    }

    @Override
    public void populate(PlanNode planNode) {
        super.populate(planNode);

        // The rest of populate reads the node through getPlanNode(), while the details at the end
        // come from the planNode argument. iconFor throws for any stage type it does not list.
        AsciiLabel tnLabel = addLabel(iconFor(getPlanNode()));
        tnLabel.setY(0);

        // Each title line becomes its own TextBlock on consecutive rows, starting at the label's
        // next row. If getNextY() is 1, the title "A\nB" fills rows 1 and 2, and a duration node
        // would first take row 3.
        final String[] lines = getPlanNode().getTitle().split("\n");
        int yn = tnLabel.getNextY();
        for (int i=0; i< lines.length; i++) {
            final TextBlock tb =  addText(lines[i]);
            tb.setY(yn++);
        }

        // Only default stages get a duration, and a negative value is treated as unknown and adds
        // nothing.
        if (getPlanNode().isDefault()) {
            final long millis = getPlanNode().getDurationMillis();
            if (millis >= 0) {
                durationNode = addDuration(millis);
                durationNode.setY(yn++);
                durationNode.attachMessage(new ExplainMessage("Stage duration",
                        String.format("This stage added %d millisecond(s) to query running time", millis)));
            }
        }

        // The duration node is placed only after the indent is set, using the block's x and y at
        // that point.
        setIndent(0);
        refreshDurationPosition();

        // The message title joins the title lines with spaces, so "A\nB" becomes "A B".
        Document logical = planNode.getExecutionStage().getDetails();
        String markdown = new DocumentFormatter().write(logical).text;

        attachMessage(new ExplainMessage(String.join(" ", lines), markdown));
    }

    /**
     * Each width change reruns the base layout and then moves the duration node; a height change
     * only moves it.
     */
    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        refreshLayout();
        refreshDurationPosition();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        refreshDurationPosition();
    }

    private void refreshDurationPosition() {
        if (durationNode != null) {
            // The node goes 2 above the block's y, and its x is the block's x minus the node's
            // current x minus 2: with block x 10 and node x 0, the node gets x 8.
            durationNode.setX(getX() - durationNode.getX() - 2);
            durationNode.setY(getY() - 2);
        }
    }

    @Override
    public void draw(CanvasTarget g) {
        // Casts to AsciiCanvas, so this block draws only on an ascii canvas.
        drawSelf((AsciiCanvas) g);
    }

    /**
     * The first matching instanceof wins, so a subclass listed after its superclass gets the
     * superclass icon. The CollectionScanSnippet and IndexScanSnippet branches cast the execution stage to
     * CollectionScanNode or IndexScanNode, and the arrow shows the scan direction.
     */
    private static String iconFor(PlanNode planNode) {
        if (planNode instanceof FieldSnippet) {
            return "$";
        } else if (planNode instanceof CollectionScanSnippet) {
            // Throws ClassCastException if the execution stage is not a CollectionScanNode; the
            // IndexScanSnippet branch does the same for IndexScanNode.
            final CollectionScanNode ni = (CollectionScanNode) planNode.getExecutionStage();
            return ni.isForward() ? "↓{}" : "↑{}";
        } else if (planNode instanceof CountScanSnippet) {
            return "↓≡";
        } else if (planNode instanceof EofSnippet) {
            return "Ø";
        } else if (planNode instanceof DocumentScanSnippet) {
            return "_id → {}";
        } else if (planNode instanceof FilterSnippet) {
            return "←Y";
        } else if (planNode instanceof CollectionSnippet) {
            return "2D";
        } else if (planNode instanceof IdIndexScanSnippet) {
            return "_id → {}";
        } else if (planNode instanceof IndexScanSnippet) {
            final IndexScanNode ni = (IndexScanNode) planNode.getExecutionStage();
            return ((ni.isForward() ? "↓" : "↑") + "≡");
        } else if (planNode instanceof LimitStageSnippet) {
            return "→│";
        } else if (planNode instanceof MultiIteratorSnippet) {
            return "↓↓";
        } else if (planNode instanceof ShardingFilterSnippet) {
            return "+Y";
        } else if (planNode instanceof ProjectionStageSnippet) {
            // The three projection snippet types share one icon, as do DocumentScanSnippet and
            // IdIndexScanSnippet.
            return "{±}";
        } else if (planNode instanceof ProjectionSimpleSnippet) {
            return "{±}";
        } else if (planNode instanceof ProjectionDefaultSnippet) {
            return "{±}";
        } else if (planNode instanceof SortKeyGeneratorSnippet) {
            return "←=";
        } else if (planNode instanceof SortStageSnippet) {
            return "AA←BA";
        } else if (planNode instanceof ShardMergeSnippet) {
            return "←C+A+B";
        } else if (planNode instanceof ShardMergeSortSnippet) {
            return "←A+B+C";
        } else if (planNode instanceof SkipSnippet) {
            return "│→";
        } else if (planNode instanceof SingleShardSnippet) {
            return "[AB]";
        } else if (planNode instanceof OrSnippet) {
            return "←A+B";
        } else if (planNode instanceof UnknownStageSnippet) {
            return "←?→";
        } else if (planNode instanceof TextSnippet) {
            return "←TXT";
        } else if (planNode instanceof TextMatchSnippet) {
            return "~Y";
        } else if (planNode instanceof SubplanSnippet) {
            return "??";
        } else {
            // A stage type missing from this chain makes populate throw, so a new snippet class
            // needs its own branch, placed before any listed superclass it extends.
            throw new IllegalArgumentException(String.format("no icon for %s", planNode.getClass().getSimpleName()));
        }
    }
}
