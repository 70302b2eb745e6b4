package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ShardMergeSnippet;

/**
 * SHARD_MERGE stage, with a single shard merge snippet as its child.
 */
public class ShardMergeStage extends t3.utils.plan.ShardedStage {
    public ShardMergeStage(t3.utils.plan.ExplainContext context, Document stageDocument) {
        super(context, stageDocument);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ShardMergeSnippet(this));
    }
}
