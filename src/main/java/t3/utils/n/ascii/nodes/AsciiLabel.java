/*
 * A one-line text node sized to the text's length by one row, which writes its text at its own
 * local origin.
 */
package t3.utils.n.ascii.nodes;

import t3.utils.plan.ui.base.AbstractLabel;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.n.ascii.ElementBuilder;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.UiStage;

public class AsciiLabel extends AbstractLabel implements ElementBuilder {

    private String text;

    public AsciiLabel(UiStage parent) {
        super(parent);
    }

    /**
     * The text must not be null, since its length sets the width.
     */
    public void setText(String text) {
        this.text = text;
        setWidth(text.length());
        setHeight(1);
    }

    @Override
    protected void draw(CanvasTarget g) {
        AsciiCanvas ac = (AsciiCanvas) g;
        ac.putText(0, 0, text);
    }
}
