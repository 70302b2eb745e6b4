package t3.utils.plan.ui;

import t3.utils.plan.ui.chart.ChartNode;

/**
 * Node of the drawn plan view, placed in pixels relative to the node it is attached to.
 */
public abstract class Figure extends UiStage implements ChartNode {

    public Figure(UiStage parent) {
        super(parent);
    }

    public int getRight() {
        return getX() + getWidth();
    }

    public int getBottom() {
        return getY() + getHeight();
    }

    /**
     * The explanation shown when the pointer rests on this figure.
     */
    public void setExplanation(ExplainOutput explanation) {
        attachMessage(explanation);
    }

    /**
     * Attaches a figure built by this one, to be drawn relative to it.
     */
    public void addChild(Figure child) {
        attach(child);
    }

    /**
     * The pointer finds a figure where its {@link #handleEvent} says.
     */
    @Override
    protected boolean isCellSet(CanvasTarget g, int x, int y) {
        return handleEvent(this, x, y);
    }

    /**
     * Whether the pointer at x, y (relative to the figure's origin) falls on the figure.
     */
    protected boolean handleEvent(ChartItem figure, int x, int y) {
        final Figure f = (Figure) figure;
        return x >= 0 && y >= 0 && x < f.getWidth() && y < f.getHeight();
    }
}
