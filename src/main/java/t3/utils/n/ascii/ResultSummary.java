package t3.utils.n.ascii;

import t3.utils.n.ascii.nodes.ArrowPath;
import t3.utils.n.ascii.nodes.CountLabel;
import t3.utils.plan.ui.ascii.nodes.HoverNode;
import t3.utils.plan.ui.ascii.nodes.TitleNode;
import t3.utils.plan.ExecutionStage;
import t3.utils.plan.ExplainResult;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.IntPair;
import t3.utils.plan.ui.PlanTreeRenderer;
import t3.utils.plan.ui.StageGroup;
import t3.utils.plan.ui.UiStage;

/**
 * Draws the result header: a title, an arrow, the hover box for the root stage and, when known,
 * the root's returned-documents count. attach() does nothing and getParentNode() is null, so each node
 * joins the tree only through planTree.addStage.
 */
public class ResultSummary extends PlanTreeRenderer implements ElementBuilder {

    @Override
    public void renderTree(StageGroup planTree) {
        final ExplainResult er = getController().getSelectedPlan();
        final ExecutionStage root = er.getRootStage();
        final long count = root.getNReturned();

        final TitleNode tnResult = addTitle(er.isFailed() ? "Failure" : "Result");
        planTree.addStage(tnResult);

        final ArrowPath arrow = addArrow(new IntPair(tnResult.getX() + 6, 1), new IntPair(tnResult.getX() - 2, 1));
        arrow.attachMessage(new ExplainMessage("Query result", "The produced documents are returned as a result of the query"));
        planTree.addStage(arrow);

        // Example: with the title at x 10 and the arrow's origin at x 8, the hover box and count
        // are anchored at x 15.
        final int offsetX = tnResult.getX() + arrow.getX() - 3;

        final HoverNode hn = addHoverBox(root);
        hn.setX(offsetX);
        planTree.addStage(hn);

        // A negative count counts as unknown, so no count label is added.
        if (count >= 0) {
            final CountLabel cl = addCount(count);
            cl.attachMessage(new ExplainMessage("Document count", String.format("%d document(s)", count)));
            cl.setX(offsetX - cl.getX());
            cl.setY(0);
            planTree.addStage(cl);
        }
    }

    @Override
    public void attach(UiStage stage) {
        /* nothing */
    }

    @Override
    public UiStage getParentNode() {
        return null;
    }
}
