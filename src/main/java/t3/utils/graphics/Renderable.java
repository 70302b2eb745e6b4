/*
 * Base for every element drawn on the plan canvas. Abstract methods supply size, painted content,
 * controller and layout nodes, while default methods reach the canvas, display, font and factory
 * through the controller. Text metrics come from a single character measured once and kept in an
 * interface-wide cache. The add helpers create a child through the factory under this element's
 * node, configure it and attach it. Painting goes through an Anchor, after which the node moves to
 * where it was drawn.
 */
package t3.utils.graphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.plan.ExecutionStage;
import t3.utils.plan.ui.ExplainController;
import t3.utils.plan.ui.IntPair;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.nodes.CountSizes;
import t3.utils.plan.ui.graphics.render.DurationNode;
import t3.utils.plan.ui.graphics.render.StepBoxNode;
import t3.utils.plan.ui.graphics.render.TextLineNode;
import t3.utils.n.render.LabelNode;
import t3.utils.plan.ui.graphics.render.PlanArrow;
import t3.utils.plan.ui.graphics.render.PlanNode;
import t3.utils.plan.ui.graphics.render.ResultTitleNode;
import t3.utils.plan.ui.graphics.render.DocumentCountNode;

public interface Renderable {
	int getWidth();
	int getHeight();
	void drawContent(GC gc);
	
	default Color getBackgroundColor() {
		return ThemeSettings.INSTANCE.isEnabled() ? Theme.getThemeColor("secondary-background") : getSystemColor2(SWT.COLOR_WHITE);
	}

	ExplainController getController();

	default Display getDisplay() {
		return getCanvas().getDisplay();
	}

	LayoutNode getParentNode();
	

	void attachNode(LayoutNode node);
	LayoutNode getNode();

	default ElementFactory getFactory() {
		return (ElementFactory)getController().getWidgetFactory();
	}

	default Composite getParentComposite() {
		return getCanvas().getParent();
	}
	
	default Font getFont() {
		return FontFactory.create(FontKey.EXPLAIN_RENDERING_FONT, getDisplay());
	}
	
	/**
	 * measureText applies this before calling textExtent, so measurements use the rendering font
	 * and text color; antialiasing is switched off on macOS.
	 */
	default void setupGc(GC gc) {
		gc.setFont(getFont());
		gc.setForeground(Theme.getColor("text", getSystemColor2(SWT.COLOR_BLACK)));
		if (Platform.isMac())
			gc.setAntialias(SWT.OFF);
	}

	default PlanCanvas getCanvas() {
		// Cast requires the controller's stage widget to be a PlanCanvas.
		return (PlanCanvas)getController().getStageWidget();
	}
	
	default Color getSystemColor2(int colorId) {
		return getDisplay().getSystemColor(colorId);
	}

	default Point measureText(String text) {
		// The temporary GC on the parent composite holds native resources, so the finally block
		// disposes it even when measuring throws.
		GC gc = new GC(getParentComposite());
		try {
			setupGc(gc);
			return gc.textExtent(text);
		} finally {
			gc.dispose();
		}
	}
	
	// size of a single character, measured once and shared by all elements
	final Point[] cachedTextSize = new Point[] { null };
	
	default Point getTextSize() {
		if (cachedTextSize[0] == null) {
			cachedTextSize[0] = measureText("X");
		}
		return cachedTextSize[0];
	}

	default int getTextWidth() {
		return getTextSize().x;
	}

	default int getTextHeight() {
		return getTextSize().y;
	}

	default int digitCount(long count) {
		// Always one more than CountSizes.countDigits returns.
		return CountSizes.countDigits(count) + 1;
	}

	default void paintAnchor(Anchor anchor) {
		// Anchor.paint draws this element at the anchor's absolute origin and returns that point,
		// and moving the node there keeps its recorded location in step with the drawn image.
		Point location = anchor.paint(this);

		getNode().moveTo(location);
	}

	default PlanArrow addPanel(int digits, Color color, int style, IntPair... array) {
		// The new node gets this element's node as its parent and is attached only after its style
		// and points are set.
		PlanArrow panel = getFactory().createPanelNode(getNode());
		panel.setStyle(digits, color, style);
		panel.setPoints(array);
		attachNode(panel);
		return panel;
	}
	
	default PlanArrow addPanel(long count, IntPair... root) {
		// A count of zero gives a dashed line; any other count, negative ones included, gives a
		// solid line, and digitCount(count) becomes the first style argument.
		return addPanel(
				digitCount(count), 
				Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)),
				count == 0 ? SWT.LINE_DASH : SWT.LINE_SOLID, 
				root);
	}
	
	
	default DocumentCountNode addResult(long keysExamined) {
		DocumentCountNode child = getFactory().createResultNode(getNode());
		child.setCount(keysExamined);
		attachNode(child);
		return child;
	}
	
	default DurationNode addAggregation(long ofs) {
		DurationNode child = getFactory().createAggregationNode(getNode());
		child.setValue(ofs);
		attachNode(child);
		return child;
	}

	default TextLineNode addText(String marker) {
		TextLineNode child = getFactory().createTextNode(getNode());
		child.setText(marker);
		attachNode(child);
		return child;
	}

	default t3.utils.plan.ui.graphics.render.IoTargetBox addProfiler(t3.utils.plan.PlanGroup view, int deltaL, int deltaP) {
		t3.utils.plan.ui.graphics.render.IoTargetBox child = getFactory().createProfilerNode(getNode());
		child.bind(view);
		child.setOffset(deltaL, deltaP);
		attachNode(child);
		return child;
	}

	default LabelNode addLabel(String label) {
		LabelNode child = getFactory().createLabelNode(getNode());
		child.setText(label);
		attachNode(child);
		return child;
	}

	default PlanNode addPlan(ExecutionStage root) {
		PlanNode child = getFactory().createPlanNode(getNode());
		// The whole stage tree under root is laid out before the node is attached.
		child.layoutPlan(root);
		attachNode(child);
		return child;
	}
	
	default ResultTitleNode addQuery(String query) {
		ResultTitleNode child = getFactory().createQueryNode(getNode());
		child.setText(query);
		attachNode(child);
		return child;
	}

	default StepBoxNode addAnchor(t3.utils.plan.PlanNode loader) {
		StepBoxNode child = getFactory().createAnchorNode(getNode());
		child.bind(loader);
		attachNode(child);
		return child;
	}


}
