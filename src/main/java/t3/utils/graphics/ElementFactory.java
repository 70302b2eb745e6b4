package t3.utils.graphics;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.ExplainController;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.WidgetFactory2;
import t3.utils.plan.ui.graphics.render.AnchorNode;
import t3.utils.n.render.LabelNode;
import t3.utils.plan.ui.graphics.render.PanelNode;
import t3.utils.plan.ui.graphics.render.PlanNode;
import t3.utils.plan.ui.graphics.render.ResultNode;

/**
 * All elements pass through add, and its result is cast back to the created type, so add must
 * return an object of that type.
 */
public class ElementFactory extends WidgetFactory2 {
	
	public ElementFactory(ExplainController controller) {
		super(controller);
	}

	@Override
	public Label2 createLabel(Composite parentComposite) {
		return (Label2)add(new Label2(parentComposite));
	}
	
	@Override
	public SnapshotPainter createEditor() {
		return (SnapshotPainter)add(new SnapshotPainter());
	}
	
	@Override
	public TextBlock createTextBlock() {
		return (TextBlock)add(new TextBlock());
	}

	@Override
	public ResultView createResultView() {
		return (ResultView)add(new ResultView());
	}

	@Override
	public PanelNode createPanelNode(LayoutNode parentNode) {
		// Node factories receive the parent node so each created element is tied to it.
		return (PanelNode)add(new PanelNode(parentNode));
	}

	@Override
	public t3.utils.plan.ui.graphics.render.AggregationBuilder createAggregationNode(LayoutNode parentNode) {
		return (t3.utils.plan.ui.graphics.render.AggregationBuilder)add(new t3.utils.plan.ui.graphics.render.AggregationBuilder(parentNode));

	}

	@Override
	public t3.utils.plan.ui.graphics.render.LabelFormatter3 createTextNode(LayoutNode parentNode) {
		return (t3.utils.plan.ui.graphics.render.LabelFormatter3)add(new t3.utils.plan.ui.graphics.render.LabelFormatter3(parentNode));
	}

	@Override
	public t3.utils.plan.ui.graphics.render.ProfilerView createProfilerNode(LayoutNode parentNode) {
		return (t3.utils.plan.ui.graphics.render.ProfilerView)add(new t3.utils.plan.ui.graphics.render.ProfilerView(parentNode));
	}

	@Override
	public t3.utils.plan.ui.graphics.render.QueryCondition createQueryNode(LayoutNode parentNode) {
		return (t3.utils.plan.ui.graphics.render.QueryCondition)add(new t3.utils.plan.ui.graphics.render.QueryCondition(parentNode));
	}

	@Override
	public ResultNode createResultNode(LayoutNode parentNode) {
		return (ResultNode)add(new ResultNode(parentNode));
	}

	@Override
	public LabelNode createLabelNode(LayoutNode parentNode) {
		return (LabelNode)add(new LabelNode(parentNode));
	}

	@Override
	public PlanNode createPlanNode(LayoutNode parentNode) {
		return (PlanNode)add(new PlanNode(parentNode));
	}


	@Override
	public AnchorNode createAnchorNode(LayoutNode parentNode) {
		return (AnchorNode)add(new AnchorNode(parentNode));
	}

}
