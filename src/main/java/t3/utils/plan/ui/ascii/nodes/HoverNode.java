package t3.utils.plan.ui.ascii.nodes;

import java.util.List;

import t3.utils.n.ascii.ElementBuilder;
import t3.utils.n.ascii.nodes.ArrowPath;
import t3.utils.n.ascii.nodes.CountLabel;
import t3.utils.n.ascii.nodes.StageBlock;
import t3.utils.n.ascii.nodes.StageGroup;
import t3.utils.plan.ExecutionStage;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.PlanNode;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.IntPair;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.base.AbstractHoverNode;

/**
 * Drawing of an execution stage and, recursively, its input stages. The steps of a stage stand
 * left to right, each fed by the one to its right; the collection or index a step reads stands
 * below it; the input stages stand in a column right of the last step, each joined to it by an
 * arrow. Documents thus flow from right to left, towards the result.
 */
public class HoverNode extends AbstractHoverNode implements ElementBuilder {

    /** Columns of the arrow between two steps. */
    private static final int STEP_ARROW = 3;

    /** Rows of the arrow from a step down to what it reads. */
    private static final int IO_ARROW = 3;

    /** Widest a collection or index name may be shown (with its frame). */
    private static final int GROUP_WIDTH = 30;

    public HoverNode(UiStage parent) {
        super(parent);
    }

    /**
     * Lays out the stage; the first step's frame starts at column 1, row 1, so that the result
     * arrow of row 1 ends on it.
     */
    @Override
    public void bindStage(ExecutionStage stage) {
        super.bindStage(stage);
        final int[] extent = layoutStage(stage, 2, 2);
        setWidth(extent[0]);
        setHeight(extent[1]);
    }

    /**
     * Lays out stage with the text of its first step starting at x, y.
     *
     * @return  The first column right of and the first row below everything laid out
     */
    private int[] layoutStage(ExecutionStage stage, int x, int y) {
        final List<PlanNode> steps = stage.buildStageList();
        final List<ExecutionStage> inputs = stage.getChildren();
        int right = x;
        int bottom = y;
        StageBlock last = null;

        for (int i = 0; i < steps.size(); i++) {
            final StageBlock block = addStage(steps.get(i));
            // Sizes are set before the position: the block places its duration from its position.
            final int rows = contentRows(block);
            block.setWidth(contentWidth(block) + 2);
            block.setHeight(i == steps.size() - 1 ? Math.max(rows, inputs.size()) : rows);

            if (last != null) {
                final ArrowPath arrow = addArrow(new IntPair(right + STEP_ARROW - 1, y), new IntPair(right, y));
                arrow.attachMessage(new ExplainMessage("Stage execution step",
                        "This arrow indicates processing of the documents within the same stage"));
                x = right + STEP_ARROW + 1;
            }
            block.setX(x);
            block.setY(y);
            last = block;
            right = Math.max(right, x + block.getWidth() + 1);
            bottom = Math.max(bottom, y + block.getHeight() + 1);

            final PlanGroup target = steps.get(i).getIoTarget();
            if (target != null) {
                final int[] extent = layoutTarget(steps.get(i), target, block);
                right = Math.max(right, extent[0]);
                bottom = Math.max(bottom, extent[1]);
            }
        }

        if (inputs.isEmpty()) {
            return new int[] { right, bottom };
        }

        // The arrows of the inputs turn down in a "wall" right of the last step: the arrow of input
        // i (i > 0) enters the last step on its row i and turns at a column further left for
        // larger i, so that no two arrows cross.
        final int wall = last.getX() + last.getWidth() + 1;
        int countWidth = 0;
        for (ExecutionStage input : inputs) {
            countWidth = Math.max(countWidth, Long.toString(input.getNReturned()).length());
        }
        final int inputX = wall + 2 * inputs.size() + countWidth + 3;

        int inputY = y;
        for (int i = 0; i < inputs.size(); i++) {
            final ExecutionStage input = inputs.get(i);
            final int[] extent = layoutStage(input, inputX, inputY);

            final ArrowPath arrow;
            if (i == 0) {
                arrow = addArrow(new IntPair(inputX - 2, inputY), new IntPair(wall, y));
            } else {
                final int turn = wall + 2 * (inputs.size() - i);
                arrow = addArrow(new IntPair(inputX - 2, inputY), new IntPair(turn, inputY),
                        new IntPair(turn, y + i), new IntPair(wall, y + i));
            }
            arrow.attachMessage(new ExplainMessage("Next stage",
                    "This arrow indicates transfer of the documents to the next stage"));

            final long docs = input.getNReturned();
            // A negative count means unknown, so no count is shown.
            if (docs >= 0) {
                final CountLabel count = addCount(docs);
                count.attachMessage(new ExplainMessage("Document count", String.format("%d document(s)", docs)));
                count.setX(inputX - 2 - count.getWidth());
                count.setY(inputY - 1);
            }

            right = Math.max(right, extent[0]);
            bottom = Math.max(bottom, extent[1]);
            inputY = extent[1] + 2;
        }
        return new int[] { right, bottom };
    }

    /**
     * Lays out the collection or index that step reads, below its block, with the arrow down to it.
     *
     * @return  The first column right of and the first row below the target
     */
    private int[] layoutTarget(PlanNode step, PlanGroup target, StageBlock block) {
        final StageGroup group = addGroup(target, 0, GROUP_WIDTH);
        group.attachMessage(new ExplainMessage(target.getType(), target.getDisplayName()));
        group.setWidth(contentWidth(group) + 2);
        group.setHeight(contentRows(group));
        group.setX(block.getX());
        group.setY(block.getY() + block.getHeight() + IO_ARROW + 2);

        final int arrowX = block.getX() + 1;
        final ArrowPath arrow = addArrow(new IntPair(arrowX, block.getY() + block.getHeight() + 1),
                new IntPair(arrowX, group.getY() - 2));
        final String type = target.getType().toLowerCase();
        arrow.attachMessage(step.isRandomAccess()
                ? new ExplainMessage("Random I/O operation",
                        String.format("The target %s is accessed in random order", type))
                : new ExplainMessage("Sequential I/O operation",
                        String.format("The target %s is accessed sequentially", type)));

        final long count = target.getIoCount();
        if (count >= 0) {
            final long bytes = target.getIoBytes();
            final CountLabel label = addCount(count);
            label.attachMessage(new ExplainMessage("I/O operation count", String.format("%d I/O operation(s)%s", count,
                    bytes >= 0 ? String.format(", estimated %d byte(s)", bytes) : "")));
            label.setX(arrowX + 2);
            label.setY(block.getY() + block.getHeight() + 2);
        }
        return new int[] { group.getX() + group.getWidth() + 1, group.getY() + group.getHeight() + 1 };
    }

    /**
     * The widest row of a box, leaving out what is placed above it (its duration).
     */
    private static int contentWidth(UiStage box) {
        int width = 0;
        for (UiStage child : box.getChildren()) {
            if (child.getY() >= 0) {
                width = Math.max(width, child.getWidth());
            }
        }
        return width;
    }

    private static int contentRows(UiStage box) {
        int rows = 0;
        for (UiStage child : box.getChildren()) {
            rows = Math.max(rows, child.getNextY());
        }
        return rows;
    }

    /**
     * Draws nothing of its own: what it shows is the nodes attached to it.
     */
    @Override
    protected void draw(CanvasTarget g) {
        // only the attached nodes are drawn
    }
}
