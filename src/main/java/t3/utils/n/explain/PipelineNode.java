package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.EofSnippet;

/**
 * Stage with a single pipeline snippet as its child.
 */
public class PipelineNode extends t3.utils.plan.DocumentStage {
    public PipelineNode(t3.utils.plan.ExplainContext node, Document stageDoc) {
        super(node, stageDoc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new EofSnippet(this));
    }
}
