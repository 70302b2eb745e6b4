/*
 * Shows a stage's duration as text such as "12 ms" on one canvas row; setMillis must run before
 * drawing, because it sizes the node to that text.
 */
package t3.utils.plan.ui.ascii.nodes;

import t3.utils.n.ascii.ElementBuilder;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.plan.ui.base.AbstractResultSummary;

/**
 * Duration of a stage, e.g. "12 ms", one row high.
 */
public class ResultSummaryNode extends AbstractResultSummary implements ElementBuilder {

    public ResultSummaryNode(UiStage parent) {
        super(parent);
    }

    @Override
    public void setMillis(long millis) {
        super.setMillis(millis);
        // One column per character: 12 gives "12 ms", width 5.
        setWidth(getText().length());
        setHeight(1);
    }

    private String getText() {
        return String.format("%d ms", getMillis());
    }

    @Override
    protected void draw(CanvasTarget g) {
        ((AsciiCanvas) g).putText(0, 0, getText());
    }
}
