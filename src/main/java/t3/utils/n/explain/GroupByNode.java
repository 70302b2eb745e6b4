package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.SortKeyGeneratorSnippet;

/**
 * Stage with a single group-by snippet as its child.
 */
public class GroupByNode extends t3.utils.plan.DocumentStage {
    public GroupByNode(t3.utils.plan.ExplainContext node, Document doc) {
        super(node, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new SortKeyGeneratorSnippet(this));
    }
}
