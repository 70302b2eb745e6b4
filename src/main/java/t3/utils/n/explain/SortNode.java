package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.TextSnippet;

/**
 * Stage with a single sort snippet as its child.
 */
public class SortNode extends t3.utils.plan.DocumentStage {
    public SortNode(t3.utils.plan.ExplainContext node, Document stageDocument) {
        super(node, stageDocument);
    }

    @Override
    public List buildChildStages() {
        return List.of(new TextSnippet(this));
    }
}
