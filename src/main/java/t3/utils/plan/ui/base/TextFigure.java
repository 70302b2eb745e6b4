package t3.utils.plan.ui.base;

import org.eclipse.swt.graphics.GC;

import t3.utils.plan.ui.Figure;
import t3.utils.plan.ui.LayoutNode;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.chart.ChartNode;

/**
 * Figure of the graphical plan view that shows a text.
 */
public abstract class TextFigure extends LayoutNode {

    private String text = "";

    public TextFigure(Figure parent) {
        super(parent);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Attaches a node built under this one, to be drawn relative to it.
     */
    protected void attachTo(ChartNode node) {
        attach((UiStage) node);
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
