package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.SkipSnippet;

/**
 * SKIP stage, with a single skip snippet as its child.
 */
public class SkipStage extends t3.utils.plan.DocumentStage {
    public SkipStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new SkipSnippet(this));
    }
}
