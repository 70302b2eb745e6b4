package t3.utils.plan.ui;

import t3.utils.n.ascii.HoverTextBox;

/**
 * Stage widget without a control: it only keeps the text drawn into it, for rendering a stage to
 * text.
 */
public class TextStageWidget extends HoverTextBox {

    private String text = "";

    public TextStageWidget() {
        super(null);
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
