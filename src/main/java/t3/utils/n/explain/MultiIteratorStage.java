package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.MultiIteratorSnippet;

/**
 * MULTI_ITERATOR stage, with a single multi-iterator snippet as its child.
 */
public class MultiIteratorStage extends t3.utils.plan.DocumentStage {
    public MultiIteratorStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new MultiIteratorSnippet(this));
    }
}
