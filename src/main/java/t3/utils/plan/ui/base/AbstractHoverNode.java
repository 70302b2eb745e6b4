package t3.utils.plan.ui.base;

import t3.utils.plan.ExecutionStage;
import t3.utils.plan.ui.UiStage;

/**
 * Node holding the drawing of an execution stage with all its input stages.
 */
public abstract class AbstractHoverNode extends UiStage {

    private ExecutionStage stage;

    public AbstractHoverNode(UiStage parent) {
        super(parent);
    }

    public void bindStage(ExecutionStage stage) {
        this.stage = stage;
    }
}
