/*
 * Shows a count as one line of text whose wording comes from the base class, and resizes itself on
 * each setCount.
 */
package t3.utils.n.ascii.nodes;

import t3.utils.plan.ui.base.AbstractCountLabel;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.n.ascii.ElementBuilder;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.UiStage;

public class CountLabel extends AbstractCountLabel implements ElementBuilder {

    public CountLabel(UiStage parent) {
        super(parent);
    }

    @Override
    public void setCount(long count) {
        // The width is the length of the base class's text after the update, one row high.
        super.setCount(count);
        setWidth(getText().length());
        setHeight(1);
    }


    @Override
    public void draw(CanvasTarget g) {
        AsciiCanvas ag = (AsciiCanvas) g;
        ag.putText(0, 0, getText());
    }
}
