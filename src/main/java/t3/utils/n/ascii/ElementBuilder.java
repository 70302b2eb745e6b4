/*
 * Creates and places the ascii plan-view nodes. Each add method asks the factory for a fresh node
 * whose parent is getParentNode(), fills it from its arguments, passes it to attach and hands it
 * back, so the caller can still move it or give it a message. Implementers supply only the
 * controller, the parent and what attach does. The factory is always the controller's widget
 * factory, which must be an ElementFactory.
 */
package t3.utils.n.ascii;

import t3.utils.n.ascii.nodes.ArrowPath;
import t3.utils.n.ascii.nodes.CountLabel;
import t3.utils.plan.ui.ascii.nodes.HoverNode;
import t3.utils.plan.ui.ascii.nodes.ResultSummaryNode;
import t3.utils.n.ascii.nodes.StageBlock;
import t3.utils.n.ascii.nodes.TextBlock;
import t3.utils.plan.ui.ascii.nodes.TitleNode;
import t3.utils.plan.ExecutionStage;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.PlanNode;
import t3.utils.plan.ui.ExplainController;
import t3.utils.plan.ui.IntPair;
import t3.utils.plan.ui.UiStage;

public interface ElementBuilder {

    abstract public ExplainController getController();

    abstract void attach(UiStage stage);

    abstract public UiStage getParentNode();

    /**
     * layoutPoints runs before attach, so the arrow is attached already sized to the bounding box
     * of its points; it throws for fewer than two points or a diagonal step.
     */
    default ArrowPath addArrow(IntPair... points) {
        ArrowPath p = getFactory().createArrow(getParentNode());
        p.layoutPoints(points);
        attach(p);
        return p;
    }

    default CountLabel addCount(long count) {
        final CountLabel cl = getFactory().createCount(getParentNode());
        cl.setCount(count);
        attach(cl);
        return cl;
    }

    default ResultSummaryNode addDuration(long millis) {
        final ResultSummaryNode rs = getFactory().createResultSummary(getParentNode());
        rs.setMillis(millis);
        attach(rs);
        return rs;
    }

    default t3.utils.n.ascii.nodes.AsciiLabel addLabel(String text) {
        final t3.utils.n.ascii.nodes.AsciiLabel l2 = getFactory().createLabel(getParentNode());
        l2.setText(text);
        attach(l2);
        return l2;
    }

    /**
     * bindGroup must come first because layoutLabel reads the bound group to build the name row.
     */
    default t3.utils.n.ascii.nodes.StageGroup addGroup(PlanGroup planGroup, int indent, int width) {
        final t3.utils.n.ascii.nodes.StageGroup sg = getFactory().createGroup(getParentNode());
        sg.bindGroup(planGroup);
        sg.layoutLabel(indent, width);
        attach(sg);
        return sg;
    }

    default TextBlock addText(String text) {
        final TextBlock tb = getFactory().createText(getParentNode());
        tb.setText(text);
        attach(tb);
        return tb;
    }

    default HoverNode addHoverBox(ExecutionStage selectedStage) {
        final HoverNode hn = getFactory().createHoverTextBox(getParentNode());
        hn.bindStage(selectedStage);
        attach(hn);
        return hn;
    }

    default TitleNode addTitle(String text) {
        final TitleNode tn = getFactory().createTitle(getParentNode());
        tn.setText(text);
        attach(tn);
        return tn;
    }

    default StageBlock addStage(PlanNode planNode) {
        final StageBlock sb = getFactory().createStage(getParentNode());
        sb.populate(planNode);
        attach(sb);
        return sb;
    }

    /**
     * The cast throws ClassCastException when the controller was built with a different factory
     * type.
     */
    default ElementFactory getFactory() {
        return (ElementFactory) getController().getWidgetFactory();
    }
}
