package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.OrSnippet;

/**
 * Stage with a single group snippet as its child.
 */
public class GroupNode extends t3.utils.plan.DocumentStage {
    public GroupNode(t3.utils.plan.ExplainContext node, Document doc) {
        super(node, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new OrSnippet(this));
    }
}
