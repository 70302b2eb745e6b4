package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.CountScanSnippet;

/**
 * Stage with a single match snippet as its child.
 */
public class MatchNode extends t3.utils.plan.DocumentStage {
    public MatchNode(t3.utils.plan.ExplainContext node, Document doc) {
        super(node, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new CountScanSnippet(this));
    }
}
