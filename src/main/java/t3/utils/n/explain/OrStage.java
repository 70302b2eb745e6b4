package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.OrSnippet;

/**
 * OR stage, with a single OR snippet as its child.
 */
public class OrStage extends t3.utils.plan.DocumentStage {
    public OrStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new OrSnippet(this));
    }
}
