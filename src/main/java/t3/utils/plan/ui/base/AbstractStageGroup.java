package t3.utils.plan.ui.base;

import t3.utils.plan.PlanGroup;
import t3.utils.plan.ui.UiStage;

/**
 * Box for a collection or index that a step reads. The rows attached to it are centred in the
 * room right of the indent.
 */
public abstract class AbstractStageGroup extends UiStage {

    private PlanGroup group;

    private int indent = 0;

    public AbstractStageGroup(UiStage parent) {
        super(parent);
    }

    public void bindGroup(PlanGroup group) {
        this.group = group;
    }

    public PlanGroup getGroup() {
        return group;
    }

    public void setIndent(int indent) {
        this.indent = indent;
        refreshLayout();
    }

    /**
     * Centres every attached node in the width right of the indent.
     */
    public void refreshLayout() {
        for (UiStage child : getChildren()) {
            child.setX(indent + (getWidth() - indent - child.getWidth()) / 2);
        }
    }
}
