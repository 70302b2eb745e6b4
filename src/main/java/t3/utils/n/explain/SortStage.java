package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.SortStageSnippet;

/**
 * SORT stage, with a single sort snippet as its child.
 */
public class SortStage extends t3.utils.plan.DocumentStage {
    public SortStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new SortStageSnippet(this));
    }
}
