package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a SHARD_MERGE stage: results of the shards are merged.
 */
public class ShardMergeSnippet extends PlanNode {

    public ShardMergeSnippet(t3.utils.n.explain.ShardMergeStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Shard\nmerge";
    }
}
