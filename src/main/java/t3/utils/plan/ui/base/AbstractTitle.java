package t3.utils.plan.ui.base;

import t3.utils.plan.ui.UiStage;

/**
 * Title of the plan view, e.g. "Result", where the documents leave the plan.
 */
public abstract class AbstractTitle extends UiStage {

    private String text = "";

    public AbstractTitle(UiStage parent) {
        super(parent);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
