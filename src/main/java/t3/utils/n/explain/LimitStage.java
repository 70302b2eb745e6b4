package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.LimitStageSnippet;

/**
 * LIMIT stage, with a single limit snippet as its child.
 */
public class LimitStage extends t3.utils.plan.DocumentStage {
    public LimitStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new LimitStageSnippet(this));
    }
}
