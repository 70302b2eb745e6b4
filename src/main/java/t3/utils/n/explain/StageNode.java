package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ProjectionSimpleSnippet;

/**
 * Stage with a single stage snippet as its child.
 */
public class StageNode extends t3.utils.plan.DocumentStage {
    public StageNode(t3.utils.plan.ExplainContext node, Document stageDoc) {
        super(node, stageDoc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ProjectionSimpleSnippet(this));
    }
}
