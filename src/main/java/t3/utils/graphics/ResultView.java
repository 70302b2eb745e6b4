/*
 * Lays out the top-level result row of a plan diagram: a title reading Result or Failure, a
 * horizontal connector to the right of the title, the plan tree after it, an optional document
 * count near the connector, and a blank filler label. Its own size, drawing and node members are
 * stubs that return -1, null or nothing, and it uses only the add helpers and text metrics from
 * Renderable.
 */
package t3.utils.graphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.plan.ExecutionStage;
import t3.utils.plan.ExplainResult;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.IntPair;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.PlanTreeRenderer;
import t3.utils.plan.ui.StageGroup;
import t3.utils.n.render.LabelNode;
import t3.utils.plan.ui.graphics.render.PlanArrow;
import t3.utils.plan.ui.graphics.render.PlanNode;
import t3.utils.plan.ui.graphics.render.ResultTitleNode;
import t3.utils.plan.ui.graphics.render.DocumentCountNode;

public class ResultView extends PlanTreeRenderer implements Renderable {

	@Override
	public void renderTree(StageGroup stageGroup) {
	    
	    ExplainResult plan = getController().getSelectedPlan();
	    ExecutionStage rootStage = plan.getRootStage();
	    // The root stage's returned count is used as the result size; a negative value skips the
	    // count node below, and zero makes the connector dashed.
	    long nKeysExamined = rootStage.getNReturned();

	    int topMargin = getTextHeight();
	    int leftMargin = 2*getTextWidth();
	    
	    ResultTitleNode node = addQuery(plan.isFailed() ? "Failure" : "Result");
	    node.setY(topMargin);
	    node.setX(leftMargin);
	    stageGroup.addStage(node);
	    
	    // The two points are ten character widths apart, so with characters 8 pixels wide the
	    // connector spans 80 pixels.
	    PlanArrow panelNode = addPanel(
	    		nKeysExamined, 
	    		new IntPair(10*getTextWidth(), 0), 
	    		new IntPair(0, 0));
	    // Centers the connector's content vertically on a point one text line below the title's
	    // top.
	    panelNode.setY(node.getY() + getTextHeight() - (panelNode.getContentHeight()/2));
	    panelNode.setX(node.getRight());
	    panelNode.setMessage(new ExplainMessage(
	    		"Query result",
	    		"The produced documents are returned as a result of the query"));
	    stageGroup.addStage(panelNode);
	    
	    PlanNode planNode = addPlan(rootStage);
	    planNode.setY(node.getY());
	    planNode.setX(panelNode.getRight());
	    stageGroup.addStage(planNode);
	    
	    if (nKeysExamined >= 0) {
		    DocumentCountNode resultNode = addResult(nKeysExamined);
		    resultNode.setMessage(new ExplainMessage(
		    		"Document count",
		    		String.format("%d document(s)", nKeysExamined)));
		    // Right-aligns the count one character width before the connector's right end.
		    resultNode.setX(panelNode.getRight() - resultNode.getWidth() - getTextWidth());
		    resultNode.setY(node.getY() - panelNode.getContentWidth()/2);
		    stageGroup.addStage(resultNode);
	    }
	    
	    // A two-space label at the plan's bottom-right corner acts as filler.
	    LabelNode filler = addLabel("  ");
	    filler.setX(planNode.getRight());
	    filler.setY(planNode.getBottom());
	    stageGroup.addStage(filler);
	}


	
	@Override
	public int getWidth() {
		// getNode returns null and attachNode does nothing, so nodes from the add helpers get a
		// null parent and reach the diagram only through stageGroup.addStage.
		return -1;
	}

	@Override
	public int getHeight() {
		return -1;
	}

	@Override
	public void drawContent(GC gc) {
	}

	@Override
	public LayoutNode getParentNode() {
		return null;
	}

	@Override
	public void attachNode(LayoutNode node) {
	}
	

	@Override
	public LayoutNode getNode() {
		return null;
	}


	// draws a frame of corner and edge segments
	private void buildIcon(StageGroup stageGroup) {
	    final Color color = Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    // Four three-point corners of a 50-pixel square sit at (25,25), (225,25), (225,225) and
	    // (25,225); the four two-point segments with style argument 5 sit midway along each side,
	    // at 150.
	    PlanArrow dgm = addPanel(1, color, SWT.LINE_SOLID, new IntPair(0, 50), new IntPair(0, 0), new IntPair(50, 0));
	    dgm.setX(25);
	    dgm.setY(25);
	    stageGroup.addStage(dgm);

	    dgm = addPanel(1, color, SWT.LINE_SOLID, new IntPair(0, 0), new IntPair(50, 0), new IntPair(50, 50));
	    dgm.setX(225);
	    dgm.setY(25);
	    stageGroup.addStage(dgm);

	    dgm = addPanel(1, color, SWT.LINE_SOLID, new IntPair(50, 0), new IntPair(50, 50), new IntPair(0, 50));
	    dgm.setX(225);
	    dgm.setY(225);
	    stageGroup.addStage(dgm);

	    dgm = addPanel(1, color, SWT.LINE_SOLID, new IntPair(50, 50), new IntPair(0, 50), new IntPair(0, 0));
	    dgm.setX(25);
	    dgm.setY(225);
	    stageGroup.addStage(dgm);

	    dgm = addPanel(5, color, SWT.LINE_SOLID, new IntPair(0, 50), new IntPair(0, 0));
	    dgm.setX(150);
	    dgm.setY(25);
	    stageGroup.addStage(dgm);

	    dgm = addPanel(5, color, SWT.LINE_SOLID, new IntPair(0, 0), new IntPair(50, 0));
	    dgm.setX(225);
	    dgm.setY(150);
	    stageGroup.addStage(dgm);

	    dgm = addPanel(5, color, SWT.LINE_SOLID, new IntPair(0, 0), new IntPair(0, 50));
	    dgm.setX(150);
	    dgm.setY(225);
	    stageGroup.addStage(dgm);

	    dgm = addPanel(5, color, SWT.LINE_SOLID, new IntPair(50, 0), new IntPair(0, 0));
	    dgm.setX(25);
	    dgm.setY(150);
	    stageGroup.addStage(dgm);
	}
}
