package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ProjectionStageSnippet;

/**
 * Stage with a single explain base snippet as its child.
 */
public class ExplainBaseNode extends t3.utils.plan.DocumentStage {
    public ExplainBaseNode(t3.utils.plan.ExplainContext node, Document stageDoc) {
        super(node, stageDoc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ProjectionStageSnippet(this));
    }
}
