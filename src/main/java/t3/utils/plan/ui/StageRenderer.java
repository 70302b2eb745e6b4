package t3.utils.plan.ui;

/**
 * Draws the stages of a stage group onto its surface: beginRender, render for each top-level
 * stage, then endRender.
 */
public abstract class StageRenderer extends ExplainViewPart implements CanvasTarget {

    public abstract void beginRender();

    /**
     * Draws the stage and everything attached to it.
     */
    public void render(UiStage stage) {
        stage.render(this);
    }

    public abstract void endRender();
}
