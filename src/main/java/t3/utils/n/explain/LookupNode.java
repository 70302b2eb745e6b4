package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.UnknownStageSnippet;

/**
 * Stage with a single lookup snippet as its child.
 */
public class LookupNode extends t3.utils.plan.DocumentStage {
    public LookupNode(t3.utils.plan.ExplainContext node, Document stageDoc) {
        super(node, stageDoc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new UnknownStageSnippet(this));
    }
}
