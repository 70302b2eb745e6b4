package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a SHARD_MERGE_SORT stage: sorted results of the shards are merged.
 */
public class ShardMergeSortSnippet extends PlanNode {

    public ShardMergeSortSnippet(t3.utils.n.explain.ShardMergeSortStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Shard merge\nsort";
    }
}
