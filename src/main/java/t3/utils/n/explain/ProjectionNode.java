package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ShardMergeSortSnippet;

/**
 * Stage with a single projection snippet as its child.
 */
public class ProjectionNode extends t3.utils.plan.ShardedStage {
    public ProjectionNode(t3.utils.plan.ExplainContext col, Document doc) {
        super(col, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ShardMergeSortSnippet(this));
    }
}
