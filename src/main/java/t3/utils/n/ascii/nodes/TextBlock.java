/*
 * A single-row text node that resizes to the text's length whenever its text is set and writes it
 * at its local origin.
 */
package t3.utils.n.ascii.nodes;

import t3.utils.plan.ui.base.AbstractTextBlock;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.n.ascii.ElementBuilder;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.UiStage;

public class TextBlock extends AbstractTextBlock implements ElementBuilder {

    public TextBlock(UiStage parent) {
        super(parent);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // The width is measured from getText() rather than the argument, so it follows whatever
        // the base setText stored.
        setWidth(getText().length());
        setHeight(1);
    }

    @Override
    public void draw(CanvasTarget g) {
        AsciiCanvas ag = (AsciiCanvas) g;
        ag.putText(0, 0, getText());
    }
}
