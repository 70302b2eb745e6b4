package t3.utils.plan.ui.base;

import t3.utils.plan.ui.UiStage;

/**
 * One row of text of the plan view.
 */
public abstract class AbstractTextBlock extends UiStage {

    private String text = "";

    public AbstractTextBlock(UiStage parent) {
        super(parent);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
