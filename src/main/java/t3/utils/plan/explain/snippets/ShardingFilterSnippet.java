package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a SHARDING_FILTER stage: documents owned by other shards are dropped.
 */
public class ShardingFilterSnippet extends PlanNode {

    public ShardingFilterSnippet(t3.utils.n.explain.ShardingFilterStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Sharding\nfilter";
    }
}
