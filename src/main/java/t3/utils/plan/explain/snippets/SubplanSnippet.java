package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a SUBPLAN stage: each clause of an $or is planned on its own.
 */
public class SubplanSnippet extends PlanNode {

    public SubplanSnippet(t3.utils.n.explain.SubplanStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Subplan";
    }
}
