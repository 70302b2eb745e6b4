package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.UnknownStageSnippet;

/**
 * Unknown stage, with a single unknown stage snippet as its child.
 */
public class UnknownStage extends t3.utils.plan.DocumentStage {
    public UnknownStage(t3.utils.plan.ExplainContext context, Document stageDoc) {
        super(context, stageDoc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new UnknownStageSnippet(this));
    }
}
