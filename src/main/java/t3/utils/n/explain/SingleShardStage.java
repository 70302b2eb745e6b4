package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.SingleShardSnippet;

/**
 * SINGLE_SHARD stage, with one single shard snippet as its child.
 */
public class SingleShardStage extends t3.utils.plan.ShardedStage {
    public SingleShardStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new SingleShardSnippet(this));
    }
}
