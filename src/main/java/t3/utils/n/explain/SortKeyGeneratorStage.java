package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.SortKeyGeneratorSnippet;

/**
 * SORT_KEY_GENERATOR stage, with a single sort key generator snippet as its child.
 */
public class SortKeyGeneratorStage extends t3.utils.plan.DocumentStage {
    public SortKeyGeneratorStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new SortKeyGeneratorSnippet(this));
    }
}
