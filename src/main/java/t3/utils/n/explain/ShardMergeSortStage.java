package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ShardMergeSortSnippet;

/**
 * SHARD_MERGE_SORT stage, with a single shard merge sort snippet as its child.
 */
public class ShardMergeSortStage extends t3.utils.plan.ShardedStage {
    public ShardMergeSortStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ShardMergeSortSnippet(this));
    }
}
