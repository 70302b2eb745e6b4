package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of an OR stage: the union of its input stages.
 */
public class OrSnippet extends PlanNode {

    public OrSnippet(t3.utils.n.explain.OrStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Or";
    }
}
