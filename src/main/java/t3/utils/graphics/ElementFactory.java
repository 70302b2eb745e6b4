/*
 * Builds each graphical element the plan explainer uses, from the canvas widget and painter down
 * to single layout nodes, and passes each one through the inherited register call before returning
 * it. Node-creating methods take the layout node that the new element belongs to as its parent;
 * Renderable's add helpers call these and then configure and attach the result.
 */
package t3.utils.graphics;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.ExplainController;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.ExplainElementFactory;
import t3.utils.plan.ui.graphics.render.StepBoxNode;
import t3.utils.n.render.LabelNode;
import t3.utils.plan.ui.graphics.render.PlanArrow;
import t3.utils.plan.ui.graphics.render.PlanNode;
import t3.utils.plan.ui.graphics.render.DocumentCountNode;

/**
 * All elements pass through register, and its result is cast back to the created type, so
 * register must return an object of that type.
 */
public class ElementFactory extends ExplainElementFactory {
	
	public ElementFactory(ExplainController controller) {
		super(controller);
	}

	@Override
	public PlanCanvas createStageWidget(Composite parentComposite) {
		// Renderable.getCanvas and SnapshotPainter both cast the controller's stage widget to
		// PlanCanvas, which this widget satisfies.
		return (PlanCanvas)register(new PlanCanvas(parentComposite));
	}
	
	@Override
	public SnapshotPainter createRenderer() {
		// Anchor.getRenderer casts its renderer to SnapshotPainter, so anchors and
		// Renderable.paintAnchor depend on this renderer type.
		return (SnapshotPainter)register(new SnapshotPainter());
	}
	
	@Override
	public TextBlock createStageGroup() {
		// SnapshotPainter.applyBounds casts the controller's stage group to TextBlock and reads
		// its maximum column and row counts to size the canvas.
		return (TextBlock)register(new TextBlock());
	}

	@Override
	public ResultView createTreeRenderer() {
		return (ResultView)register(new ResultView());
	}

	/**
	 * Method names differ from the types they build; for example createPanelNode returns a
	 * PlanArrow, which Renderable.addPanel then styles and gives its points.
	 */
	public PlanArrow createPanelNode(LayoutNode parentNode) {
		return (PlanArrow)register(new PlanArrow(parentNode));
	}

	public t3.utils.plan.ui.graphics.render.DurationNode createAggregationNode(LayoutNode parentNode) {
		return (t3.utils.plan.ui.graphics.render.DurationNode)register(new t3.utils.plan.ui.graphics.render.DurationNode(parentNode));

	}

	public t3.utils.plan.ui.graphics.render.TextLineNode createTextNode(LayoutNode parentNode) {
		return (t3.utils.plan.ui.graphics.render.TextLineNode)register(new t3.utils.plan.ui.graphics.render.TextLineNode(parentNode));
	}

	public t3.utils.plan.ui.graphics.render.IoTargetBox createProfilerNode(LayoutNode parentNode) {
		return (t3.utils.plan.ui.graphics.render.IoTargetBox)register(new t3.utils.plan.ui.graphics.render.IoTargetBox(parentNode));
	}

	public t3.utils.plan.ui.graphics.render.ResultTitleNode createQueryNode(LayoutNode parentNode) {
		return (t3.utils.plan.ui.graphics.render.ResultTitleNode)register(new t3.utils.plan.ui.graphics.render.ResultTitleNode(parentNode));
	}

	public DocumentCountNode createResultNode(LayoutNode parentNode) {
		return (DocumentCountNode)register(new DocumentCountNode(parentNode));
	}

	public LabelNode createLabelNode(LayoutNode parentNode) {
		return (LabelNode)register(new LabelNode(parentNode));
	}

	public PlanNode createPlanNode(LayoutNode parentNode) {
		return (PlanNode)register(new PlanNode(parentNode));
	}


	public StepBoxNode createAnchorNode(LayoutNode parentNode) {
		return (StepBoxNode)register(new StepBoxNode(parentNode));
	}

}
