/*
 * Builds every ascii node and widget for the plan view. Each new object passes through register
 * from ExplainElementFactory and is cast back, which assumes register returns the object it was
 * given. The four overrides answer the base factory's hooks with ascii classes. The create methods
 * that take a UiStage serve ElementBuilder's add methods, and the new methods serve code that only
 * knows the abstract node types.
 */
package t3.utils.n.ascii;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.base.AbstractArrowPath;
import t3.utils.plan.ui.base.AbstractCountLabel;
import t3.utils.plan.ui.base.AbstractHoverNode;
import t3.utils.plan.ui.base.AbstractLabel;
import t3.utils.plan.ui.base.AbstractResultSummary;
import t3.utils.plan.ui.base.AbstractStageBlock;
import t3.utils.plan.ui.base.AbstractStageGroup;
import t3.utils.plan.ui.base.AbstractTextBlock;
import t3.utils.plan.ui.base.AbstractTitle;
import t3.utils.n.ascii.nodes.ArrowPath;
import t3.utils.n.ascii.nodes.CountLabel;
import t3.utils.plan.ui.ascii.nodes.HoverNode;
import t3.utils.n.ascii.nodes.AsciiLabel;
import t3.utils.plan.ui.ascii.nodes.ResultSummaryNode;
import t3.utils.n.ascii.nodes.TextBlock;
import t3.utils.plan.ui.ascii.nodes.TitleNode;
import t3.utils.plan.ui.ExplainController;
import t3.utils.plan.ui.PlanTreeRenderer;
import t3.utils.plan.ui.StageRenderer;
import t3.utils.plan.ui.StageWidget;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.ExplainElementFactory;

public class ElementFactory extends ExplainElementFactory {

    public ElementFactory(ExplainController context) {
        super(context);
    }

    /**
     * With a null parent the HoverTextBox skips building its editor, so calling setText on it
     * would fail.
     */
    public HoverTextBox createHoverText(Composite parent) {
        return (HoverTextBox) register(new HoverTextBox(parent));
    }

    public AsciiStageRenderer createCountLabel() {
        return (AsciiStageRenderer) register(new AsciiStageRenderer());
    }

    public AsciiStageGroup createTextBlock() {
        return (AsciiStageGroup) register(new AsciiStageGroup());
    }

    public ResultSummary createSummary() {
        return (ResultSummary) register(new ResultSummary());
    }

    public ArrowPath createArrow(UiStage parent) {
        return (ArrowPath) register(new ArrowPath(parent));
    }

    public CountLabel createCount(UiStage parent) {
        return (CountLabel) register(new CountLabel(parent));
    }

    public ResultSummaryNode createResultSummary(UiStage parent) {
        return (ResultSummaryNode) register(new ResultSummaryNode(parent));
    }

    public t3.utils.n.ascii.nodes.AsciiLabel createLabel(UiStage parent) {
        return (AsciiLabel) register(new AsciiLabel(parent));
    }

    public t3.utils.n.ascii.nodes.StageGroup createGroup(UiStage parent) {
        return (t3.utils.n.ascii.nodes.StageGroup) register(new t3.utils.n.ascii.nodes.StageGroup(parent));
    }

    public TextBlock createText(UiStage parent) {
        return (TextBlock) register(new TextBlock(parent));
    }

    public HoverNode createHoverTextBox(UiStage parent) {
        return (HoverNode) register(new HoverNode(parent));
    }

    public TitleNode createTitle(UiStage parent) {
        return (TitleNode) register(new TitleNode(parent));
    }

    public t3.utils.n.ascii.nodes.StageBlock createStage(UiStage parent) {
        return (t3.utils.n.ascii.nodes.StageBlock) register(new t3.utils.n.ascii.nodes.StageBlock(parent));
    }

    /**
     * Answered by createTextBlock, which is the method that constructs an AsciiStageGroup.
     */
    @Override
    public t3.utils.plan.ui.StageGroup createStageGroup() {
        return createTextBlock();
    }

    /**
     * Answered by createCountLabel, which is the method that constructs an AsciiStageRenderer.
     */
    @Override
    public StageRenderer createRenderer() {
        return createCountLabel();
    }

    /**
     * The tree renderer is a ResultSummary, which draws the result header through its
     * ElementBuilder add methods.
     */
    @Override
    public PlanTreeRenderer createTreeRenderer() {
        return createSummary();
    }

    /**
     * The stage widget is a HoverTextBox placed in the given SWT parent.
     */
    @Override
    public StageWidget createStageWidget(Composite parent) {
        return createHoverText(parent);
    }

    /**
     * The new*Node methods take the parent stage as context. They return the same node classes that
     * ElementBuilder's add methods produce, so generic layout code and builder code share one set
     * of node types.
     */
    public AbstractStageBlock newStageBlock(UiStage context) {
        // Widens the return to AbstractStageBlock. This compiles only because each ascii node
        // class extends its matching abstract base, so a new node class must keep that link.
        return createStage(context);
    }

    public AbstractTitle newTitleNode(UiStage context) {
        return createTitle(context);
    }

    public AbstractHoverNode newHoverNode(UiStage context) {
        return createHoverTextBox(context);
    }

    public AbstractTextBlock newTextNode(UiStage context) {
        return createText(context);
    }

    public AbstractStageGroup newGroupNode(UiStage context) {
        return createGroup(context);
    }

    public AbstractLabel newLabelNode(UiStage context) {
        return createLabel(context);
    }

    public AbstractResultSummary newResultSummaryNode(UiStage context) {
        return createResultSummary(context);
    }

    public AbstractCountLabel newCountNode(UiStage context) {
        return createCount(context);
    }

    /**
     * Like the other new methods, this calls exactly one create method, so each call registers
     * exactly one new node.
     */
    public AbstractArrowPath newArrowNode(UiStage context) {
        return createArrow(context);
    }
}
