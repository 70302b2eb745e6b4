package t3.utils.plan.ui.ascii.nodes;

import t3.utils.n.ascii.ElementBuilder;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.UiStage;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.plan.ui.base.AbstractTitle;

/**
 * Title at the left end of the drawing, on row 1 with the result arrow. The text is drawn from
 * column 0; x lies four columns past its end, because the result arrow, which points at the
 * title, ends two columns left of x.
 */
public class TitleNode extends AbstractTitle implements ElementBuilder {

    public TitleNode(UiStage parent) {
        super(parent);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setWidth(text.length());
        setHeight(1);
        setX(text.length() + 4);
        setY(1);
    }

    @Override
    protected void draw(CanvasTarget g) {
        AsciiCanvas ag = (AsciiCanvas) g;
        ag.putText(-getX(), 0, getText());
    }
}
