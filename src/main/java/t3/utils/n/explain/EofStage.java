package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.EofSnippet;

/**
 * EOF stage, with a single EOF snippet as its child.
 */
public class EofStage extends t3.utils.plan.DocumentStage {
    public EofStage(t3.utils.plan.ExplainContext context, Document stageDoc) {
        super(context, stageDoc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new EofSnippet(this));
    }
}
