package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.TextMatchSnippet;

/**
 * TEXT_MATCH stage, with a single text match snippet as its child.
 */
public class TextMatchStage extends t3.utils.plan.DocumentStage {
    public TextMatchStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new TextMatchSnippet(this));
    }
}
