/*
 * Drives the explain diagram. showPlan stores a result, gets a fresh StageGroup from the widget
 * factory, lets the tree renderer fill it, then redraws it with a newly created StageRenderer. The
 * SWT constructor takes the standard factory and disposes its stage widget together with the
 * parent. The no-argument constructor uses a text factory with no parent, which renderToText
 * relies on to draw one stage and read back its text.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Creates the UiStage tree for an explain result and draws the stage elements.
 */
public class ExplainController {

    private final ExplainElementFactory widgetFactory;

    private StageWidget stageWidget;

    private t3.utils.plan.ExplainResult result = null;

    private StageGroup stageGroup = null;

    private StageRenderer renderer = null;
    private PlanTreeRenderer treeRenderer = null;

    public ExplainController(Composite parent) {
        this.widgetFactory = ExplainElementFactory.createFactory(this);
        this.stageWidget = this.widgetFactory.createStageWidget(parent);
        parent.addDisposeListener((event) -> {
            this.stageWidget.dispose();
        });
    }

    /**
     * Headless variant: TextElementFactory builds its stage widget with a null parent, and no
     * dispose listener is registered.
     */
    public ExplainController() {
        this.widgetFactory = new TextElementFactory(this);
        this.stageWidget = this.widgetFactory.createStageWidget((Composite) null);
    }

    public ExplainElementFactory getWidgetFactory() {
        return this.widgetFactory;
    }

    public t3.utils.plan.ExplainResult getSelectedPlan() {
        return this.result;
    }

    public StageWidget getStageWidget() {
        return this.stageWidget;
    }

    public StageGroup getStageGroup() {
        return this.stageGroup;
    }

    public StageRenderer getRenderer() {
        return this.renderer;
    }

    public PlanTreeRenderer getTreeRenderer() {
        return this.treeRenderer;
    }

    public void showPlan(t3.utils.plan.ExplainResult result) {
        this.result = result;
        this.stageGroup = this.widgetFactory.createStageGroup();
        this.treeRenderer = this.widgetFactory.createTreeRenderer();
        this.treeRenderer.renderTree(this.stageGroup);
        this.redraw();
    }

    /**
     * Replaces the current group with one holding only this stage. The stage widget must be a
     * TextStageWidget, or the cast throws.
     */
    private String renderStage(UiStage stage) {
        this.stageGroup = this.widgetFactory.createStageGroup();
        this.stageGroup.addStage(stage);
        this.redraw();
        return ((TextStageWidget) this.stageWidget).getText();
    }

    /**
     * Needs stageGroup set by showPlan or renderStage first; each redraw discards the previous
     * renderer.
     */
    public void redraw() {
        this.renderer = this.widgetFactory.createRenderer();
        this.stageGroup.renderStages(this.renderer);
    }

    public static String renderToText(UiStage stage) {
        return new ExplainController().renderStage(stage);
    }

}
