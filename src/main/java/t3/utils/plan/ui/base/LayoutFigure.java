package t3.utils.plan.ui.base;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.n.render.ArrowNode;
import t3.utils.n.render.CountLabel;
import t3.utils.n.render.IoTargetNode;
import t3.utils.n.render.LabelNode;
import t3.utils.n.render.PlanLayout;
import t3.utils.n.render.StepNode;
import t3.utils.plan.ExecutionStage;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.PlanNode;
import t3.utils.plan.ui.Figure;
import t3.utils.plan.ui.IntPair;
import t3.utils.plan.ui.LayoutNode;

/**
 * Figure of the graphical plan view that lays out figures inside it. The create methods build a
 * figure under this one through the factory without attaching it, so that the layout can move it
 * first and attach it with {@link #addChild} at the end.
 */
public abstract class LayoutFigure extends LayoutNode {

    public LayoutFigure(Figure parent) {
        super(parent);
    }

    /**
     * Arrow along the points, the last one being the head; its line is thicker for larger counts
     * and dashed for none.
     */
    protected ArrowNode createArrow(long count, IntPair... points) {
        ArrowNode arrow = getFactory().createPanelNode(getNode());
        arrow.setStyle(
                digitCount(count),
                Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)),
                count == 0 ? SWT.LINE_DASH : SWT.LINE_SOLID);
        arrow.setPoints(points);
        return arrow;
    }

    protected CountLabel createCountLabel(long count) {
        CountLabel label = getFactory().createResultNode(getNode());
        label.setCount(count);
        return label;
    }

    protected StepNode createNode(PlanNode step) {
        StepNode node = getFactory().createAnchorNode(getNode());
        node.bind(step);
        return node;
    }

    /**
     * Box of the collection or index a step reads, between minWidth and maxWidth wide.
     */
    protected IoTargetNode createIoNode(PlanGroup target, int minWidth, int maxWidth) {
        IoTargetNode node = getFactory().createProfilerNode(getNode());
        node.bind(target);
        node.setOffset(minWidth, maxWidth);
        return node;
    }

    protected LabelNode createLabel(String text) {
        LabelNode label = getFactory().createLabelNode(getNode());
        label.setText(text);
        return label;
    }

    protected PlanLayout createSubLayout(ExecutionStage stage) {
        PlanLayout layout = getFactory().createPlanNode(getNode());
        layout.layoutPlan(stage);
        return layout;
    }

    /**
     * Height of the head of an I/O arrow for count operations.
     */
    protected int ioHeight(long count) {
        return ArrowNode.headSize(digitCount(count));
    }

    /**
     * Draws the figure at its own origin.
     */
    public abstract void paint(GC gc);

    @Override
    public void drawContent(GC gc) {
        paint(gc);
    }
}
