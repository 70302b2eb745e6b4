package t3.utils.plan.ui.base;

import t3.utils.plan.ui.UiStage;

/**
 * Arrow of the plan view, showing documents passing from one node to another.
 */
public abstract class AbstractArrowPath extends UiStage {

    public AbstractArrowPath(UiStage parent) {
        super(parent);
    }
}
