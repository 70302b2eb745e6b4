package t3.utils.plan.ui.base;

import t3.utils.plan.ui.UiStage;

/**
 * Short label of the plan view, such as the icon of a stage.
 */
public abstract class AbstractLabel extends UiStage {

    public AbstractLabel(UiStage parent) {
        super(parent);
    }
}
