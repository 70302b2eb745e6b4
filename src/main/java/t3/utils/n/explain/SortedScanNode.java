package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ShardMergeSnippet;

/**
 * Stage with a single ShardMergeSnippet as its child.
 */
public class SortedScanNode extends t3.utils.plan.ShardedStage {
    public SortedScanNode(t3.utils.plan.ExplainContext node, Document stageDocument) {
        super(node, stageDocument);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ShardMergeSnippet(this));
    }
}
