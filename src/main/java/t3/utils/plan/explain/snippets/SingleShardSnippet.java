package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a SINGLE_SHARD stage: the query ran on one shard.
 */
public class SingleShardSnippet extends PlanNode {

    public SingleShardSnippet(t3.utils.n.explain.SingleShardStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Single\nshard";
    }
}
