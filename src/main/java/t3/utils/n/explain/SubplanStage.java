package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.SubplanSnippet;

/**
 * SUBPLAN stage, with a single subplan snippet as its child.
 */
public class SubplanStage extends t3.utils.plan.DocumentStage {
    public SubplanStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new SubplanSnippet(this));
    }
}
