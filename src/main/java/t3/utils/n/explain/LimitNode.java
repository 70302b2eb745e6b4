package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.MultiIteratorSnippet;

/**
 * Stage with a single limit snippet as its child.
 */
public class LimitNode extends t3.utils.plan.DocumentStage {
    public LimitNode(t3.utils.plan.ExplainContext node, Document doc) {
        super(node, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new MultiIteratorSnippet(this));
    }
}
