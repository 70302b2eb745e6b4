package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a SORT stage: documents are sorted in memory.
 */
public class SortStageSnippet extends PlanNode {

    public SortStageSnippet(t3.utils.n.explain.SortStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Sort";
    }
}
