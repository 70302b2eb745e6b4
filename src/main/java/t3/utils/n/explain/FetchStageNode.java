package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.SingleShardSnippet;

/**
 * Stage with a single fetch snippet as its child.
 */
public class FetchStageNode extends t3.utils.plan.ShardedStage {
    public FetchStageNode(t3.utils.plan.ExplainContext col, Document doc) {
        super(col, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new SingleShardSnippet(this));
    }
}
