package t3.utils.plan.ui.base;

import t3.utils.plan.PlanNode;
import t3.utils.plan.ui.UiStage;

/**
 * Box for one step (plan node) of an execution stage. The rows attached to it are centred in the
 * room right of the indent.
 */
public abstract class AbstractStageBlock extends UiStage {

    private PlanNode planNode;

    private int indent = 0;

    public AbstractStageBlock(UiStage parent) {
        super(parent);
    }

    public void populate(PlanNode planNode) {
        this.planNode = planNode;
    }

    public PlanNode getPlanNode() {
        return planNode;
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
