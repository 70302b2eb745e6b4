package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a COUNT_SCAN stage: keys are counted in an index.
 */
public class CountScanSnippet extends PlanNode {

    public CountScanSnippet(t3.utils.n.explain.CountScanStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Count\nscan";
    }
}
