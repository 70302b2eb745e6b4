/*
 * Plan-view step for a LIMIT stage: a one-row "Limit" box that reads no collection or index.
 */
package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a LIMIT stage.
 */
public class LimitStageSnippet extends PlanNode {

    public LimitStageSnippet(t3.utils.n.explain.LimitStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Limit";
    }
}
